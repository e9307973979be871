/*
 * Retrofit client for a channel list read from channels.json under a configurable base URL. Gson
 * parses it into channels whose fields are all nullable.
 */
package com.app.mlounge.data.remote.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

class NtvChannel(
    val channelName: String?,
    val channelCode: String?,
    val server: String?,
    val channelId: String?,
    val channelImage: String?
)

class NtvChannelList(val channels: List<NtvChannel>?)

/** The NTV channel list; its base URL is a setting. */
interface NtvApi {
    @GET("channels.json")
    suspend fun getChannels(): NtvChannelList

    companion object {
        /**
         * The base URL must end with a slash: Retrofit rejects one that does not, and it resolves
         * channels.json against it.
         */
        fun create(client: OkHttpClient, baseUrl: String = "https://ntv.cx/api/"): NtvApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NtvApi::class.java)
    }
}
