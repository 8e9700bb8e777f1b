/*
 * Retrofit description of the OSS sticker source, with the same three endpoints and Moshi setup as
 * the CDN service. Its base URL differs only in lacking the FaceUnityCamera segment, so it points
 * at baseDir directly under the server URL. The client is rebuilt on each access of service.
 */
package com.faceunity.fu_ui.database

import com.faceunity.fu_ui.database.jsonBean.JsonGroup
import com.faceunity.fu_ui.database.jsonBean.JsonStringBean
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming
import util.PathUtils

public interface FuOSSServices {

    @GET("sticker_string.json")
    public suspend fun loadStickerString(): List<JsonStringBean>

    @GET("sticker_config.json")
    public suspend fun loadStickerConfig(): JsonGroup

    @GET("{path}")
    @Streaming
    public fun downloadSticker(@Path("path") path: String): Call<ResponseBody>

    public companion object {
        // Built on each access from the server.url setting; the base URL ends with a slash so
        // relative endpoint paths resolve under baseDir.
        public val service: FuOSSServices get() = Retrofit.Builder()
            .baseUrl("${PathUtils.getServerUrl()}${FuDatabaseConfig.baseDir}/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(FuOSSServices::class.java)
    }
}
