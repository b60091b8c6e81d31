/*
 * Builds Xtream-style stream URLs and fetches a series' episode list. SeriesItem fields are read
 * by converting the item to a JSON tree with one shared Gson instance, so a missing or
 * unconvertible field yields null or a fallback name. The URL builders return an ordered list of
 * candidate addresses ending with the extensionless base; VodPlayerListener steps through such a
 * list on errors. loadSeriesEpisodes calls player_api.php on the IO dispatcher and returns every
 * failure as a Result.
 */
package com.example.abiptvplayer.vod

import com.example.abiptvplayer.data.SeriesItem
import com.example.abiptvplayer.data.XtreamCredentials
import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

private val gson = Gson()

/**
 * A series_id that can't be read as an Int makes asInt throw, and runCatching turns that into
 * null.
 */
fun SeriesItem.seriesIdValue(): Int? =
    runCatching { gson.toJsonTree(this).asJsonObject.get("series_id")?.asInt }.getOrNull()

fun SeriesItem.seriesNameValue(): String =
    runCatching { gson.toJsonTree(this).asJsonObject.get("name")?.asString }.getOrNull()
        ?: "Web Series"

fun SeriesItem.seriesCoverValue(): String? =
    runCatching { gson.toJsonTree(this).asJsonObject.get("cover")?.asString }.getOrNull()

private fun normalizeServer(value: String): String =
    value.trim()
        .let { if (it.startsWith("http://", true) || it.startsWith("https://", true)) it else "http://$it" }
        .substringBefore("/player_api.php")
        .substringBefore("")
        .trimEnd(*charArrayOf())

/**
 * distinct keeps first occurrences, so a supplied extension stays first; e.g. extension "mkv" puts
 * base.mkv first and drops the later duplicate, and the bare base is always appended last.
 */
fun buildMovieUrls(credentials: XtreamCredentials, streamId: Int, extension: String?): List<String> {
    val server = normalizeServer(credentials.serverUrl)
    val base = "$server/movie/${credentials.username}/${credentials.password}/$streamId"
    return buildList {
        if (!extension.isNullOrBlank()) add(extension.trimStart(*charArrayOf()))
        add("")
        add("mkv")
        add("")
    }.distinct().map { ext -> "$base.$ext" } + base
}

fun buildSeriesEpisodeUrls(credentials: XtreamCredentials, episodeId: String, extension: String?): List<String> {
    val server = normalizeServer(credentials.serverUrl)
    val base = "$server/series/${credentials.username}/${credentials.password}/$episodeId"
    return buildList {
        if (!extension.isNullOrBlank()) add(extension.trimStart(*charArrayOf()))
        add("")
        add("mkv")
    }.distinct().map { ext -> "$base.$ext" } + base
}

/**
 * A new OkHttp client is built for each call, and the blocking execute runs on Dispatchers.IO.
 */
suspend fun loadSeriesEpisodes(credentials: XtreamCredentials, seriesId: Int): Result<List<SeriesEpisode>> = withContext(Dispatchers.IO) {
    try {
        val server = normalizeServer(credentials.serverUrl)
        // Credentials are URL-encoded here for the query string, whereas the stream URL builders
        // insert them into the path as they are.
        val encodedUser = URLEncoder.encode(credentials.username, "UTF-8")
        val encodedPass = URLEncoder.encode(credentials.password, "UTF-8")
        val apiUrl = "$server/player_api.php?username=$encodedUser&password=$encodedPass&action=get_series_info&series_id=$seriesId"
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder().url(apiUrl).get().build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
            val body = response.body?.string() ?: throw Exception("Empty response")
            val root = JSONObject(body)
            // A response without an episodes object is a success with an empty list, not an error.
            val episodesJson = root.optJSONObject("episodes") ?: return@withContext Result.success(emptyList())
            val episodes = mutableListOf<SeriesEpisode>()
            val keys = episodesJson.keys()
            while (keys.hasNext()) {
                val seasonKey = keys.next()
                // Episodes are grouped under season keys. A non-numeric key falls back to season
                // 0, and an episode's own season field overrides the key.
                val seasonNumber = seasonKey.toIntOrNull() ?: 0
                val arr = episodesJson.optJSONArray(seasonKey) ?: continue
                for (i in 0 until arr.length()) {
                    val ep = arr.optJSONObject(i) ?: continue
                    val epId = ep.optString("")
                    if (epId.isBlank()) continue
                    // A missing title falls back to the position in the season array, e.g. index 2
                    // becomes "Episode 3".
                    episodes.add(
                        SeriesEpisode(
                            id = epId,
                            title = ep.optString("title", "Episode ${i + 1}"),
                            season = ep.optInt("season", seasonNumber),
                            extension = ep.optString("container_extension").takeIf { it.isNotBlank() }
                        )
                    )
                }
            }
            // sortedWith is stable, so episodes with equal season and padded title keep their JSON
            // order.
            Result.success(episodes.sortedWith(compareBy<SeriesEpisode> { it.season }.thenBy { episode ->
                // Numbers in titles compare by value, so episode 10 follows episode 2.
                episode.title.replace(Regex("\\d+")) { it.value.padStart(10, '0') }
            }))
        }
    } catch (e: Exception) {
        // HTTP status errors, an empty body and JSON parse errors all end up here as a failure
        // instead of being thrown.
        Result.failure(e)
    }
}
