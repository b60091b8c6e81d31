/*
 * Keeps a logged-in account and its downloaded catalog across app restarts. Credentials go to a
 * private SharedPreferences file together with a logged_in flag. Catalog lists are read from
 * SessionManager and written as JSON files under a per-account folder in filesDir, and
 * restoreDownloadedData reads them back into SessionManager. The save functions serialize whatever
 * SessionManager holds at call time, so they must run after the lists are filled. Each read falls
 * back to an empty list when its file is missing, empty or unparsable.
 */
package com.example.abiptvplayer.data

import android.content.Context
import com.example.abiptvplayer.vod.SeriesCategory
import com.example.abiptvplayer.vod.VodCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.MessageDigest

object PersistentSessionStore {
    /**
     * clearCredentials wipes every key in this preferences file, not only the four below.
     */
    private const val SESSION_PREFS = "ab_iptv_persistent_session"
    private const val KEY_LOGGED_IN = "logged_in"
    private const val KEY_SERVER = "server_url"
    private const val KEY_USERNAME = "username"
    private const val KEY_PASSWORD = "password"
    private val gson = Gson()

    fun saveCredentials(context: Context, credentials: XtreamCredentials) {
        // logged_in is set together with the three strings so that restoreCredentials can tell a
        // saved session from an empty file; apply() updates memory at once and writes to disk in
        // the background.
        context.applicationContext
            .getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_LOGGED_IN, true)
            .putString(KEY_SERVER, credentials.serverUrl)
            .putString(KEY_USERNAME, credentials.username)
            .putString(KEY_PASSWORD, credentials.password)
            .apply()
    }

    fun restoreCredentials(context: Context): XtreamCredentials? {
        val prefs = context.applicationContext.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
        // Without the flag, any strings left in the file are ignored.
        if (!prefs.getBoolean(KEY_LOGGED_IN, false)) return null

        // Server and user name are trimmed but the password is not, so spaces around a password
        // stay part of it.
        val serverUrl = prefs.getString(KEY_SERVER, null).orEmpty().trim()
        val username = prefs.getString(KEY_USERNAME, null).orEmpty().trim()
        val password = prefs.getString(KEY_PASSWORD, null).orEmpty()

        // A session with any blank field counts as unusable. For example, a server of "  " trims
        // to "" and fails this check, so the file is wiped and later calls return null at the flag
        // check.
        return if (serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()) {
            XtreamCredentials(serverUrl, username, password)
        } else {
            clearCredentials(context)
            null
        }
    }

    fun clearCredentials(context: Context) {
        context.applicationContext
            .getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    // Each account gets its own cache folder, named by the first 32 hex chars of a SHA-256 of its credentials.
    private fun cacheDirectory(context: Context, credentials: XtreamCredentials): File {
        val accountKey = "${credentials.serverUrl.trim().trimEnd('/')}|${credentials.username.trim()}|${credentials.password}"
            .let { source ->
                MessageDigest.getInstance("SHA-256")
                    .digest(source.toByteArray(Charsets.UTF_8))
                    .joinToString("") { "%02x".format(it.toInt() and 0xFF) }
                    .take(32)
            }

        // Because the folder is under filesDir rather than cacheDir, the system does not clear it
        // when storage runs low.
        return File(context.applicationContext.filesDir, "iptv_download_cache/$accountKey")
    }

    private fun cacheFile(context: Context, credentials: XtreamCredentials, name: String): File {
        val directory = cacheDirectory(context, credentials)
        // Created on demand, so a read for a fresh account also creates an empty folder.
        if (!directory.exists()) directory.mkdirs()
        return File(directory, "$name.json")
    }

    // Writes to a temporary file first, then moves it over the target.
    private fun <T> writeList(context: Context, credentials: XtreamCredentials, name: String, items: List<T>) {
        val target = cacheFile(context, credentials, name)
        // The temporary file sits beside the target, so renameTo moves it within one directory.
        val temporary = File(target.parentFile, "${target.name}.tmp")

        try {
            temporary.writeText(gson.toJson(items))
            // Between this delete and the rename the target is briefly absent, and a read at that
            // moment returns an empty list.
            if (target.exists()) target.delete()
            if (!temporary.renameTo(target)) {
                temporary.copyTo(target, overwrite = true)
                temporary.delete()
            }
        } catch (e: Exception) {
            temporary.delete()
        }
    }

    private fun readLiveTv(context: Context, credentials: XtreamCredentials): List<LiveStreamItem> {
        val file = cacheFile(context, credentials, "live_tv")
        // A missing or zero-length file means nothing was cached, so parsing is skipped.
        if (!file.exists() || file.length() <= 0L) return emptyList()
        return try {
            // TypeToken supplies the element type that erasure drops from List<T>. orEmpty covers
            // a file holding JSON null, which Gson returns as null.
            gson.fromJson<List<LiveStreamItem>>(file.readText(), object : TypeToken<List<LiveStreamItem>>() {}.type).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun readMovies(context: Context, credentials: XtreamCredentials): List<MovieItem> {
        val file = cacheFile(context, credentials, "movies")
        if (!file.exists() || file.length() <= 0L) return emptyList()
        return try {
            gson.fromJson<List<MovieItem>>(file.readText(), object : TypeToken<List<MovieItem>>() {}.type).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun readMovieCategories(context: Context, credentials: XtreamCredentials): List<VodCategory> {
        val file = cacheFile(context, credentials, "movie_categories")
        if (!file.exists() || file.length() <= 0L) return emptyList()
        return try {
            gson.fromJson<List<VodCategory>>(file.readText(), object : TypeToken<List<VodCategory>>() {}.type).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun readSeriesCategories(context: Context, credentials: XtreamCredentials): List<SeriesCategory> {
        val file = cacheFile(context, credentials, "series_categories")
        if (!file.exists() || file.length() <= 0L) return emptyList()
        return try {
            gson.fromJson<List<SeriesCategory>>(file.readText(), object : TypeToken<List<SeriesCategory>>() {}.type).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun readSeries(context: Context, credentials: XtreamCredentials): List<SeriesItem> {
        val file = cacheFile(context, credentials, "series")
        if (!file.exists() || file.length() <= 0L) return emptyList()
        return try {
            gson.fromJson<List<SeriesItem>>(file.readText(), object : TypeToken<List<SeriesItem>>() {}.type).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun saveLiveTv(context: Context, credentials: XtreamCredentials) {
        // An empty SessionManager.liveTv is written as "[]", which reads back as an empty list.
        writeList(context, credentials, "live_tv", SessionManager.liveTv)
    }

    fun saveMovies(context: Context, credentials: XtreamCredentials) {
        // Movies and their categories are separate files, so if one write fails the other can
        // still be updated.
        writeList(context, credentials, "movies", SessionManager.movies)
        writeList(context, credentials, "movie_categories", SessionManager.movieCategories)
    }

    fun saveSeries(context: Context, credentials: XtreamCredentials) {
        writeList(context, credentials, "series", SessionManager.series)
        writeList(context, credentials, "series_categories", SessionManager.seriesCategories)
    }

    fun restoreDownloadedData(context: Context, credentials: XtreamCredentials) {
        // All five SessionManager lists are overwritten; any list without a readable file becomes
        // empty, replacing what memory held before.
        SessionManager.liveTv = readLiveTv(context, credentials)
        SessionManager.movies = readMovies(context, credentials)
        SessionManager.movieCategories = readMovieCategories(context, credentials)
        SessionManager.series = readSeries(context, credentials)
        SessionManager.seriesCategories = readSeriesCategories(context, credentials)
    }
}
