/*
 * Reads loosely typed fields from series items by turning them into a Gson JSON tree, and fetches
 * the series category list from the server's player API. The server address is normalized first,
 * then the request URL is built with URL-encoded credentials. The blocking HTTP call runs on the
 * IO dispatcher. Any failure, such as a non-success status or unparsable JSON, is returned as a
 * failed Result instead of being thrown.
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
import org.json.JSONArray

private val gson = Gson()

fun SeriesItem.seriesCategoryIdValue(): String? = try {
    // Going through the JSON tree lets the field be read by its JSON key; a missing key gives
    // null, and a non-primitive value throws, which the catch turns into null.
    gson.toJsonTree(this).asJsonObject.get("category_id")?.asString
} catch (_: Exception) { null }

fun SeriesItem.seriesAddedTimeValue(): Long = try {
    val json = gson.toJsonTree(this).asJsonObject
    // The first key present wins, so if last_modified exists but holds "abc", the result is 0 with
    // no fallback to added.
    val raw = json.get("last_modified") ?: json.get("added") ?: json.get("releaseDate")
    raw?.asString?.toLongOrNull() ?: 0L
} catch (_: Exception) { 0L }

// Ensures a scheme and strips any API endpoint path and trailing slashes from the server address.
private fun normalizeSeriesServer(raw: String): String {
    var value = raw.trim()
    if (!value.startsWith("http://", true) && !value.startsWith("https://", true)) {
        value = "http://$value"
    }
    return value.substringBefore("/player_api.php").substringBefore("/get.php").trimEnd('/')
}

suspend fun loadSeriesCategories(credentials: XtreamCredentials): Result<List<SeriesCategory>> = withContext(Dispatchers.IO) {
    try {
        val server = normalizeSeriesServer(credentials.serverUrl)
        val user = URLEncoder.encode(credentials.username, "UTF-8")
        val pass = URLEncoder.encode(credentials.password, "UTF-8")
        val url = "$server/player_api.php?username=$user&password=$pass&action=get_series_categories"
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
            // An empty body parses as an empty array, while a JSON object body throws and ends as
            // a failure.
            val array = JSONArray(response.body?.string() ?: "[]")
            Result.success(buildList {
                for (index in 0 until array.length()) {
                    // Entries that are not objects are skipped, and entries with a blank id or
                    // name are dropped.
                    val item = array.optJSONObject(index) ?: continue
                    val id = item.optString("category_id")
                    val name = item.optString("category_name")
                    if (id.isNotBlank() && name.isNotBlank()) add(SeriesCategory(id, name))
                }
            })
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
