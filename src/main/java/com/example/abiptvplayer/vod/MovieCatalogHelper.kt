/*
 * Reads fields from MovieItem records and fetches the VOD category list from a player_api.php
 * endpoint. Each accessor serializes the item with one shared Gson instance into a JSON tree,
 * picks a value by its serialized key and turns any exception into a fixed default. The loader
 * normalizes the server address and URL-encodes the credentials into the query. It then runs the
 * request on the IO dispatcher and wraps the parsed list, or any error, in a Result.
 */
package com.example.abiptvplayer.vod

import com.example.abiptvplayer.data.MovieItem
import com.example.abiptvplayer.data.XtreamCredentials
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.net.URLEncoder

private val movieGson = Gson()

/**
 * Each call serializes the whole item again; a missing key yields null, and a value that cannot
 * convert, such as a non-numeric string, throws and is caught.
 */
fun MovieItem.movieStreamId(): Int? = try {
    movieGson.toJsonTree(this).asJsonObject.get("stream_id")?.asInt
} catch (_: Exception) { null }

fun MovieItem.movieDisplayName(): String = try {
    movieGson.toJsonTree(this).asJsonObject.get("name")?.asString ?: "Movie"
} catch (_: Exception) { "Movie" }

fun MovieItem.moviePoster(): String? = try {
    movieGson.toJsonTree(this).asJsonObject.get("stream_icon")
        ?.asString?.takeIf { it.isNotBlank() }
} catch (_: Exception) { null }

fun MovieItem.movieCategoryId(): String? = try {
    movieGson.toJsonTree(this).asJsonObject.get("category_id")?.asString
} catch (_: Exception) { null }

fun MovieItem.movieContainerExtension(): String? = try {
    movieGson.toJsonTree(this).asJsonObject.get("container_extension")
        ?.asString?.takeIf { it.isNotBlank() }
} catch (_: Exception) { null }

/**
 * The added value is read as text and parsed, so a value of "abc" or a missing key gives 0L.
 */
fun MovieItem.movieAddedTime(): Long = try {
    movieGson.toJsonTree(this).asJsonObject.get("added")
        ?.asString?.toLongOrNull() ?: 0L
} catch (_: Exception) { 0L }

private fun normalizeMovieServer(raw: String): String {
    var server = raw.trim()
    if (!server.startsWith("http://", true) && !server.startsWith("https://", true))
        server = "http://$server"
    return server
        .substringBefore("/player_api.php")
        .substringBefore("/get.php")
        .trimEnd('/')
}

suspend fun loadMovieCategories(
    credentials: XtreamCredentials
): Result<List<VodCategory>> = withContext(Dispatchers.IO) {
    try {
        val server   = normalizeMovieServer(credentials.serverUrl)
        val username = URLEncoder.encode(credentials.username, "UTF-8")
        val password = URLEncoder.encode(credentials.password, "UTF-8")
        val url      = "$server/player_api.php?username=$username" +
                "&password=$password&action=get_vod_categories"
        val client   = OkHttpClient.Builder().build()
        val req      = Request.Builder().url(url).get().build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
            // A null body is read as an empty array, while malformed JSON throws and ends as
            // Result.failure.
            val body = resp.body?.string() ?: "[]"
            val arr  = JSONArray(body)
            val list = mutableListOf<VodCategory>()
            for (i in 0 until arr.length()) {
                val obj  = arr.optJSONObject(i) ?: continue
                val id   = obj.optString("category_id")
                val name = obj.optString("category_name")
                // Entries that are not objects, or that have a blank id or name, are skipped.
                if (id.isNotBlank() && name.isNotBlank())
                    list.add(VodCategory(id, name))
            }
            Result.success(list)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
