package com.example.abiptvplayer.data.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * One OkHttp client is shared by every API built below, so all servers reuse its connection
     * pool and these timeouts.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * The API of one server; the server URL is its base, with the trailing slash Retrofit needs.
     */
    fun getApi(serverUrl: String): XtreamApi =
        Retrofit.Builder()
            .baseUrl(serverUrl.trim().trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XtreamApi::class.java)
}
