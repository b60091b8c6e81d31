package com.example.abiptvplayer.playlist

import com.example.abiptvplayer.data.SavedPlaylist
import com.example.abiptvplayer.home.formatXtreamExpirationDate
import com.example.abiptvplayer.ui.m3u.AccountValidationException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

private val accountClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(25, TimeUnit.SECONDS)
    .build()

/**
 * The account's user_info from the server's player_api.php. A refused login (HTTP 401 or 403)
 * throws AccountValidationException; any other failure throws an exception with a readable message.
 */
private fun fetchUserInfo(serverUrl: String, username: String, password: String): JSONObject {
    val url = serverUrl.trim().trimEnd('/') +
        "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8") +
        "&password=" + URLEncoder.encode(password, "UTF-8")
    val request = Request.Builder().url(url).header("User-Agent", "AB IPTV Player").get().build()

    accountClient.newCall(request).execute().use { response ->
        when (response.code) {
            401 -> throw AccountValidationException("Username or password is incorrect.")
            403 -> throw AccountValidationException("Access denied. Account may be disabled or login details are incorrect.")
        }
        if (!response.isSuccessful) throw Exception("Login failed. Server returned HTTP ${response.code}.")
        val body = response.body?.string()?.trim().orEmpty()
        // A body that is not JSON and JSON without user_info both end in the invalid-response
        // exception.
        return runCatching { JSONObject(body).optJSONObject("user_info") }.getOrNull()
            ?: throw Exception("Server returned an invalid response. Please check your Server URL.")
    }
}

/**
 * Checks the saved account on one server address. Account failures clear retryAlternate, since
 * the other scheme would reach the same account.
 */
private fun checkPlaylistAccount(serverUrl: String, playlist: SavedPlaylist): PlaylistSwitchCheck {
    val userInfo = try {
        fetchUserInfo(serverUrl, playlist.username, playlist.password)
    } catch (error: AccountValidationException) {
        return PlaylistSwitchCheck(success = false, errorMessage = error.message, retryAlternate = false)
    } catch (error: Exception) {
        return PlaylistSwitchCheck(success = false, errorMessage = error.message ?: "Unable to connect to IPTV server.")
    }

    val status = userInfo.optString("status", "")
    // exp_date is a Unix timestamp in seconds
    val expTimestamp = userInfo.optString("exp_date", "").toLongOrNull()
    // Checks run in order: auth, then status, then expiry. A blank status passes on to the expiry
    // check.
    val accountError = when {
        userInfo.optInt("auth", 0) != 1 -> "Username or password is incorrect."
        status.isNotBlank() && !status.equals("Active", ignoreCase = true) -> when {
            status.contains("expired", ignoreCase = true) -> "Your IPTV account has expired."
            status.contains("disabled", ignoreCase = true) -> "Your IPTV account is disabled."
            status.contains("banned", ignoreCase = true) -> "Your IPTV account has been banned."
            else -> "Account status: $status"
        }
        // An exp_date of 1700000000 becomes 1700000000000 ms for the comparison. A missing,
        // non-numeric or zero value never expires the account.
        expTimestamp != null && expTimestamp > 0L && System.currentTimeMillis() >= expTimestamp * 1000L -> {
            val expiryDate = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(expTimestamp * 1000L))
            "Your IPTV account expired on $expiryDate."
        }
        else -> null
    }

    return if (accountError == null) {
        PlaylistSwitchCheck(success = true, resolvedServerUrl = serverUrl.trim().trimEnd('/'))
    } else {
        PlaylistSwitchCheck(success = false, errorMessage = accountError, retryAlternate = false)
    }
}

/**
 * Validates a saved playlist before switching to it. When its server fails for a reason other
 * than the account, the same server under the other scheme (http and https) is tried, and the
 * address that answered becomes resolvedServerUrl.
 */
internal suspend fun validatePlaylistForSwitch(playlist: SavedPlaylist): PlaylistSwitchCheck = withContext(Dispatchers.IO) {
    val server = playlist.serverUrl.trim()
    val result = checkPlaylistAccount(server, playlist)
    val alternate = when {
        server.startsWith("http://", ignoreCase = true) -> "https://" + server.substring(7)
        server.startsWith("https://", ignoreCase = true) -> "http://" + server.substring(8)
        else -> null
    }
    // Only a failure that left retryAlternate set leads to a second attempt on the other scheme.
    if (result.success || !result.retryAlternate || alternate == null) return@withContext result

    // The alternate's answer is kept when it reached the account, else the first failure stands.
    checkPlaylistAccount(alternate, playlist).takeIf { it.success || !it.retryAlternate } ?: result
}

/**
 * The account details that the playlist list shows, read from the playlist's user_info.
 */
internal suspend fun loadAccountInfo(playlist: SavedPlaylist): AccountInfoUi = withContext(Dispatchers.IO) {
    try {
        val userInfo = fetchUserInfo(playlist.serverUrl, playlist.username, playlist.password)
        if (userInfo.optInt("auth", 0) != 1) {
            AccountInfoUi(status = "Invalid login", error = true)
        } else {
            AccountInfoUi(
                status = userInfo.optString("status", "").ifBlank { "Unknown" },
                expiry = formatXtreamExpirationDate(userInfo.opt("exp_date")?.toString().orEmpty()),
                activeConnections = userInfo.optString("active_cons").toIntOrNull() ?: 0,
                maxConnections = userInfo.optString("max_connections").toIntOrNull() ?: 0,
                isTrial = userInfo.optString("is_trial") == "1"
            )
        }
    } catch (error: Exception) {
        // Any exception here, whether from the network, HTTP or JSON, becomes an error row instead
        // of leaving this function.
        AccountInfoUi(status = "Unavailable", error = true)
    }
}
