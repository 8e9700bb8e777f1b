package com.faceunity.fu_ui.database

import callback.FuCallback

/**
 * Settings of the sticker catalogue: the folder its files live in, on the servers and under the
 * app's files folder, and the host's callback.
 */
class FuDatabaseConfig private constructor() {
    lateinit var fuCallback: FuCallback

    companion object {
        var baseDir: String = "sticker"

        val instance: FuDatabaseConfig by lazy { FuDatabaseConfig() }
    }
}
