package callback

/**
 * What the host screen gives the fu_ui panels and the sticker catalogue to reach it through
 * (FuDatabaseConfig.fuCallback, BeautyView.fuCallback).
 */
interface FuCallback
