/*
 * Keeps saved Xtream playlists as one JSON array string in a private SharedPreferences file, with
 * the active playlist's id under a separate key. Every write reads the whole list through getAll,
 * changes it in memory and rewrites all of it through saveAll. saveOrUpdateXtream either replaces
 * the entry with the same server URL and username or appends a new one, then marks it active.
 * delete also clears the active id when it pointed at the removed entry.
 */
package com.example.abiptvplayer.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class PlaylistManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("ab_saved_playlists", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_PLAYLISTS = "playlists"
        private const val KEY_ACTIVE = "active_playlist"
    }

    /**
     * Skips array elements that are not objects, and missing fields read as empty strings or 0.
     * The result is ordered by updatedAt, newest first: entries updated at 200 and 100 come back
     * in that order.
     */
    fun getAll(): List<SavedPlaylist> {
        return try {
            val json = prefs.getString(KEY_PLAYLISTS, "[]") ?: "[]"
            val arr = JSONArray(json)
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    add(
                        SavedPlaylist(
                            id = o.optString(""),
                            name = o.optString("name"),
                            serverUrl = o.optString("serverUrl"),
                            username = o.optString("username"),
                            password = o.optString("password"),
                            createdAt = o.optLong("createdAt"),
                            updatedAt = o.optLong("updatedAt")
                        )
                    )
                }
            }.sortedByDescending { it.updatedAt }
        } catch (e: Exception) {
            // Malformed stored JSON gives an empty list, so the next saveAll overwrites the stored
            // string.
            emptyList()
        }
    }

    /**
     * Returns null when nothing is active; the id is not checked against the saved list.
     */
    fun getActiveId(): String? = prefs.getString(KEY_ACTIVE, null)

    fun activate(id: String) {
        prefs.edit().putString(KEY_ACTIVE, id).apply()
    }

    fun clearActive() {
        prefs.edit().remove(KEY_ACTIVE).apply()
    }

    /**
     * Upserts a playlist by (serverUrl + username). Returns the saved entry and marks it active.
     */
    fun saveOrUpdateXtream(credentials: XtreamCredentials, customName: String? = null): SavedPlaylist {
        val all = getAll().toMutableList()
        val serverKey = credentials.serverUrl.trim().trimEnd(*charArrayOf())
        val idx = all.indexOfFirst {
            it.serverUrl.trim().trimEnd(*charArrayOf()).equals(serverKey, ignoreCase = true) &&
                it.username == credentials.username.trim()
        }
        val now = System.currentTimeMillis()
        // An existing entry keeps its id and createdAt, and keeps its name unless a non-blank
        // customName is given.
        val saved = if (idx >= 0) {
            val existing = all[idx]
            existing.copy(
                name = customName?.takeIf { it.isNotBlank() } ?: existing.name,
                serverUrl = credentials.serverUrl.trim(),
                username = credentials.username.trim(),
                password = credentials.password,
                updatedAt = now
            )
        } else {
            // The name falls back from a non-blank customName to the username, then to "My
            // Playlist": a customName of " " with an empty username gives "My Playlist".
            SavedPlaylist(
                id = UUID.randomUUID().toString(),
                name = customName?.takeIf { it.isNotBlank() } ?: credentials.username.ifBlank { "My Playlist" },
                serverUrl = credentials.serverUrl.trim(),
                username = credentials.username.trim(),
                password = credentials.password,
                createdAt = now,
                updatedAt = now
            )
        }
        // Position in the list does not matter, since getAll re-sorts by updatedAt.
        if (idx >= 0) all[idx] = saved else all.add(saved)
        saveAll(all)
        // The entry is activated only after the list is written.
        activate(saved.id)
        return saved
    }

    /**
     * An id that is not in the list is ignored. updatedAt is always reset to now, whatever the
     * passed value holds, which moves the entry to the front of getAll.
     */
    fun update(playlist: SavedPlaylist) {
        val all = getAll().toMutableList()
        val idx = all.indexOfFirst { it.id == playlist.id }
        if (idx == -1) return
        all[idx] = playlist.copy(updatedAt = System.currentTimeMillis())
        saveAll(all)
    }

    /**
     * An unknown id rewrites the list unchanged, and the active id is cleared only when it equals
     * the deleted id.
     */
    fun delete(id: String) {
        val remaining = getAll().filter { it.id != id }
        saveAll(remaining)
        if (getActiveId() == id) clearActive()
    }

    /**
     * Writes a full replacement using the keys getAll reads. apply updates the in-memory
     * preferences at once, so a following getAll sees the change before it reaches disk.
     */
    private fun saveAll(list: List<SavedPlaylist>) {
        val arr = JSONArray()
        list.forEach { p ->
            arr.put(
                JSONObject().apply {
                    put("", p.id)
                    put("name", p.name)
                    put("serverUrl", p.serverUrl)
                    put("username", p.username)
                    put("password", p.password)
                    put("createdAt", p.createdAt)
                    put("updatedAt", p.updatedAt)
                }
            )
        }
        prefs.edit().putString(KEY_PLAYLISTS, arr.toString()).apply()
    }
}
