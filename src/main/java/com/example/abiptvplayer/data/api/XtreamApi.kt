/*
 * Declares four suspend GET calls. Retrofit implements them through RetrofitClient.getApi: each
 * path is resolved against the server's base URL, the username and password are appended as query
 * parameters after the fixed action, and Gson decodes the JSON array into a list.
 */
package com.example.abiptvplayer.data.api

import com.example.abiptvplayer.data.LiveCategoryItem
import com.example.abiptvplayer.data.LiveStreamItem
import com.example.abiptvplayer.data.MovieItem
import com.example.abiptvplayer.data.SeriesItem
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Xtream Codes player API; each list comes from player_api.php with its action.
 */
interface XtreamApi {
    /**
     * The four calls differ only in their action and item type, so another list needs just one
     * more method of the same shape.
     */
    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<LiveStreamItem>

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<LiveCategoryItem>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getMovies(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<MovieItem>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<SeriesItem>
}
