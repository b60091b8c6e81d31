/*
 * Shows an M3U playlist login form and checks a playlist link against its Xtream-style server
 * before it is accepted. The composable keeps the link, a connecting flag, a message and an error
 * flag in remembered state. The login button validates the trimmed link locally, then launches
 * connectM3UPlaylist with the state holders themselves. validateM3UPlaylist runs on the IO
 * dispatcher: it pulls server, username and password out of the get.php link, asks player_api.php
 * about the account, then downloads the playlist and checks its start for error text and M3U
 * markers. Each failure becomes a readable message wrapped in a Result.
 */
package com.example.abiptvplayer.ui.m3u

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.abiptvplayer.R
import com.example.abiptvplayer.data.XtreamCredentials
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Private palette used only by the composable below, so changing a value restyles just this
 * screen.
 */
private val Blue = Color(0xFF0967E8)
private val DeepBlue = Color(0xFF064CB8)
private val PageBackground = Color(0xFFF5F9FF)
private val TextDark = Color(0xFF111827)
private val TextGray = Color(0xFF69778D)
private val SuccessGreen = Color(0xFF148A42)

@Composable
fun M3ULoginScreen(
    onPlaylistAdded: () -> Unit,
    onXtreamLoginClick: () -> Unit
) {
    // Captured during composition because the click handler runs outside it and cannot read
    // LocalContext there.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var link by remember { mutableStateOf("") }
    // connecting, message and isError each keep the MutableState object as well as a delegated
    // var. The var serves reads and writes in the UI, and the object is handed to
    // connectM3UPlaylist. That gives the call write access to these fields rather than copies of
    // their current values.
    val connectingState = remember { mutableStateOf(false) }
    var connecting by connectingState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val isErrorState = remember { mutableStateOf(false) }
    var isError by isErrorState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // verticalScroll comes before windowInsetsPadding, so the safe-area padding sits inside
        // the scrollable content and scrolls with it rather than staying pinned to the screen
        // edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(35.dp))

            Image(
                painter = painterResource(R.drawable.app_logo),
                contentDescription = "AB IPTV Player",
                modifier = Modifier
                    .width(150.dp)
                    .height(105.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(Modifier.height(2.dp))

            Text(
                text = "AB IPTV PLAYER",
                color = DeepBlue,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                text = "Login with your M3U playlist",
                color = TextGray,
                fontSize = 11.sp
            )

            Spacer(Modifier.height(24.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Column(modifier = Modifier.padding(18.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(43.dp)
                                .background(
                                    color = Color(0xFFEAF2FF),
                                    shape = RoundedCornerShape(11.dp)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Outlined.PlaylistPlay,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = Blue
                            )
                        }

                        Spacer(Modifier.width(10.dp))

                        Column {
                            Text(
                                text = "M3U PLAYLIST",
                                color = TextDark,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )

                            Text(
                                text = "Enter your IPTV M3U link",
                                color = TextGray,
                                fontSize = 9.sp
                            )
                        }
                    }

                    Spacer(Modifier.height(20.dp))

                    OutlinedTextField(
                        value = link,
                        onValueChange = {
                            link = it
                            message = null
                            isError = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !connecting,
                        textStyle = TextStyle(
                            color = TextDark,
                            fontSize = 11.sp
                        ),
                        label = {
                            Text(
                                text = "M3U Playlist URL",
                                color = TextGray,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        },
                        placeholder = {
                            Text(
                                text = "http://server:port/get.php?username=USER&password=PASS&type=m3u_plus&output=ts",
                                color = Color(0xFF9DA4B0),
                                fontSize = 7.sp
                            )
                        },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.AutoMirrored.Outlined.PlaylistPlay,
                                contentDescription = null,
                                tint = Blue,
                                modifier = Modifier.size(17.dp)
                            )
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri
                        ),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )

                    Spacer(Modifier.height(18.dp))

                    Button(
                        onClick = {
                            val cleanLink = link.trim()

                            when {
                                cleanLink.isBlank() -> {
                                    isError = true
                                    message = "Please enter your M3U playlist link."
                                }

                                !cleanLink.startsWith("http://", ignoreCase = true) &&
                                        !cleanLink.startsWith("https://", ignoreCase = true) -> {
                                    isError = true
                                    message = "Invalid M3U link. URL must start with http:// or https://"
                                }

                                else -> {
                                    // State is set before the coroutine starts, so the next
                                    // recomposition shows the spinner and disables the controls at
                                    // once.
                                    connecting = true
                                    isError = false
                                    message = null

                                    // The scope comes from rememberCoroutineScope, so the launched
                                    // work is tied to this composable and is cancelled if the
                                    // screen leaves composition.
                                    scope.launch {
                                        connectM3UPlaylist(
                                            cleanLink = cleanLink,
                                            context = context,
                                            onPlaylistAdded = onPlaylistAdded,
                                            connecting = connectingState,
                                            isError = isErrorState,
                                            message = messageState
                                        )
                                    }
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        enabled = !connecting,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Blue)
                    ) {
                        // The button content switches between spinner plus "CONNECTING..." and
                        // icon plus "LOGIN", driven only by the connecting flag.
                        if (connecting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(19.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )

                            Spacer(Modifier.width(8.dp))

                            Text(
                                text = "CONNECTING...",
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        } else {
                            Icon(
                                imageVector = Icons.AutoMirrored.Outlined.PlaylistPlay,
                                contentDescription = null,
                                modifier = Modifier.size(19.dp),
                                tint = Color.White
                            )

                            Spacer(Modifier.width(7.dp))

                            Text(
                                text = "LOGIN",
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // The message card appears only for a non-null, non-blank message. Its
                    // background and text colour come from isError: a red tint and the theme error
                    // colour, or a green tint and SuccessGreen.
                    if (!message.isNullOrBlank()) {
                        Spacer(Modifier.height(12.dp))

                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(9.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = if (isError) {
                                    Color(0xFFFFEEEE)
                                } else {
                                    Color(0xFFEAF8EF)
                                }
                            )
                        ) {
                            Text(
                                text = message.orEmpty(),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 9.dp),
                                color = if (isError) {
                                    MaterialTheme.colorScheme.error
                                } else {
                                    SuccessGreen
                                },
                                fontSize = 9.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    Spacer(Modifier.height(12.dp))

                    Text(
                        text = "Your playlist and account status will be checked before login.",
                        modifier = Modifier.fillMaxWidth(),
                        color = TextGray,
                        fontSize = 8.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // Navigation to Xtream login goes through the caller's callback and is blocked while a
            // connection attempt is running.
            OutlinedButton(
                onClick = { onXtreamLoginClick() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !connecting,
                shape = RoundedCornerShape(12.dp),
                content = {
                    Icon(
                        imageVector = Icons.Outlined.Person,
                        contentDescription = null,
                        modifier = Modifier.size(19.dp),
                        tint = Blue
                    )

                    Spacer(Modifier.width(7.dp))

                    Text(
                        text = "LOGIN WITH XTREAM CODES ✦",
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            )

            Spacer(Modifier.height(20.dp))

            Text(
                text = "Powered by AB Digital Services",
                color = TextGray,
                fontSize = 8.sp
            )

            Spacer(Modifier.height(25.dp))
        }
    }
}

/**
 * Returns the parsed credentials on success. Every thrown exception inside, including a link
 * without usable credentials, becomes Result.failure carrying its message. Checks run in a fixed
 * order: credential extraction, the account API, the HTTP status, the error keywords, HTML
 * detection, and finally the M3U markers.
 */
internal suspend fun validateM3UPlaylist(link: String): Result<XtreamCredentials> {
    // OkHttp's execute() blocks, so both requests run on the IO dispatcher instead of the caller's
    // thread.
    return withContext(Dispatchers.IO) {
        try {
            val credentials = extractXtreamCredentialsFromM3U(link)
                ?: throw Exception(
                    "This M3U link does not contain valid Xtream login information. Please use the complete get.php M3U link."
                )

            // A fresh client per call, with 15 s to connect and 30 s per read. Redirects are
            // followed, including between http and https, so a server that moves the playlist
            // still returns its final response.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()

            // The account check runs before the playlist download. Whatever it throws ends the
            // attempt before the playlist is requested, and its own network or parsing failures
            // are swallowed inside it.
            checkXtreamAccountApi(client, credentials)

            val request = Request.Builder()
                .url(link)
                .header("User-Agent", "AB IPTV Player")
                .get()
                .build()

            // use closes the response on every path, including the throws inside the block.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Common HTTP codes map to user-facing text. Any other failing code, for
                    // example 429, falls to the generic message that includes the number.
                    val readableError = when (response.code) {
                        400 -> "Invalid M3U request. Please check your playlist link."
                        401 -> "Username or password is incorrect."
                        403 -> "Access denied. Account may be disabled or login details are incorrect."
                        404 -> "Playlist not found. Please check your M3U link."
                        410 -> "This playlist is no longer available or has expired."
                        451 -> "Playlist is unavailable for this network or region. HTTP 451."
                        500 -> "IPTV server error. Please try again later."
                        502, 503, 504 -> "IPTV server is temporarily unavailable."
                        else -> "Unable to connect. Server returned HTTP ${response.code}."
                    }

                    throw Exception(readableError)
                }

                // peekBody reads at most 500 × 1024 = 512,000 bytes without consuming the body.
                // All checks below see only that prefix, so text beyond it in a very large
                // playlist is never inspected.
                val playlistText = response.peekBody(500 * 1024).string().trim()

                if (playlistText.isBlank()) {
                    throw Exception("Server returned an empty playlist.")
                }

                // Keyword checks look only at the first 5,000 characters, lowercased, so "Invalid
                // Username" and "ACCOUNT EXPIRED" both match. A match anywhere in that span
                // rejects the playlist, even inside a channel name.
                val firstPart = playlistText.take(5_000).lowercase()

                if (
                    firstPart.contains("invalid username") ||
                    firstPart.contains("invalid password") ||
                    firstPart.contains("invalid credentials") ||
                    firstPart.contains("authentication failed")
                ) {
                    throw Exception("Username or password is incorrect.")
                }

                if (
                    firstPart.contains("account expired") ||
                    firstPart.contains("subscription expired")
                ) {
                    throw Exception("Your IPTV account has expired.")
                }

                if (
                    firstPart.contains("account disabled") ||
                    firstPart.contains("user disabled")
                ) {
                    throw Exception("Your IPTV account is disabled.")
                }

                if (
                    firstPart.contains("account banned") ||
                    firstPart.contains("user banned")
                ) {
                    throw Exception("Your IPTV account is banned.")
                }

                // Runs on the trimmed, lowercased text, so an HTML page is caught even with
                // leading whitespace or an upper-case "<!DOCTYPE HTML>".
                if (
                    firstPart.startsWith("<html") ||
                    firstPart.startsWith("<!doctype html")
                ) {
                    throw Exception("Server returned a web page instead of an M3U playlist.")
                }

                val containsExtm3UHeader = playlistText.contains("#EXTM3U", ignoreCase = true)

                val containsExtInfTag = playlistText.contains("#EXTINF", ignoreCase = true)

                // Only the first 1,000 lines are scanned, and each line is trimmed first, so
                // indented URLs still count.
                val containsLikelyStreamUrl = playlistText
                    .lineSequence()
                    .take(1_000)
                    .any { line ->
                        val cleanLine = line.trim()

                        cleanLine.startsWith(
                            prefix = "http://",
                            ignoreCase = true
                        ) || cleanLine.startsWith(
                            prefix = "https://",
                            ignoreCase = true
                        )
                    }

                if (
                    !containsExtm3UHeader &&
                    !containsExtInfTag &&
                    !containsLikelyStreamUrl
                ) {
                    throw Exception(
                        "Server responded, but no valid M3U playlist was found."
                    )
                }
            }

            Result.success(credentials)

        } catch (error: Exception) {
            Result.failure(error)
        }
    }
}

/**
 * Queries the server's player_api.php with the link's credentials. Only AccountValidationException
 * leaves this function; success, unknown codes and unreadable replies simply return.
 */
private fun checkXtreamAccountApi(
    client: OkHttpClient,
    credentials: XtreamCredentials
) {
    try {
        // Credentials are percent-encoded because getQueryParameter decoded them earlier. For
        // example "p&ss" becomes "p%26ss" and does not split the query; spaces are encoded as "+".
        val username = URLEncoder.encode(
            credentials.username,
            "UTF-8"
        )

        val password = URLEncoder.encode(
            credentials.password,
            "UTF-8"
        )

        val url = "${credentials.serverUrl.trimEnd('/')}/player_api.php" +
                "?username=$username&password=$password"

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "AB IPTV Player")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            when (response.code) {
                401 -> {
                    throw AccountValidationException(
                        "Username or password is incorrect."
                    )
                }

                403 -> {
                    throw AccountValidationException(
                        "Account access denied. Please check your login details."
                    )
                }
            }

            if (!response.isSuccessful) return

            // A missing body and an all-whitespace body both become "", which the next line treats
            // as nothing to check.
            val body = response.body?.string()
                ?.trim()
                .orEmpty()

            if (body.isBlank()) return

            checkXtreamAccountJson(body)
        }

    } catch (error: AccountValidationException) {
        throw error

    } catch (_: Exception) {
        // Other failures are ignored; the playlist check decides.
    }
}

/**
 * Checks user_info in the order auth, then status, then expiry, so bad credentials are reported
 * ahead of an expired date. Input that is not a JSON object, or has no user_info object, passes
 * without error.
 */
private fun checkXtreamAccountJson(body: String) {
    try {
        val json = JSONObject(body)
        val userInfo = json.optJSONObject("user_info") ?: return

        // A missing or non-numeric auth counts as 0, so it is reported as wrong credentials.
        // org.json converts a numeric string, so "auth":"1" passes like 1.
        val auth = userInfo.optInt("auth", 0)
        val status = userInfo.optString("status", "")

        if (auth != 1) {
            throw AccountValidationException(
                "Username or password is incorrect."
            )
        }

        // A blank status is skipped, and "Active" passes in any case. Other values are matched in
        // order: "Expired" gives the expired message, and "Disabled" or "Banned" their own.
        // Anything else, for example "Suspended", is shown verbatim as "Account status:
        // Suspended".
        if (
            status.isNotBlank() &&
            !status.equals("Active", ignoreCase = true)
        ) {
            when {
                status.contains(
                    other = "expired",
                    ignoreCase = true
                ) -> {
                    throw AccountValidationException(
                        "Your IPTV account has expired."
                    )
                }

                status.contains(
                    other = "disabled",
                    ignoreCase = true
                ) -> {
                    throw AccountValidationException(
                        "Your IPTV account is disabled."
                    )
                }

                status.contains(
                    other = "banned",
                    ignoreCase = true
                ) -> {
                    throw AccountValidationException(
                        "Your IPTV account has been banned."
                    )
                }

                else -> {
                    throw AccountValidationException(
                        "Account status: $status"
                    )
                }
            }
        }

        // exp_date is treated as seconds since the epoch. A missing, non-numeric, zero or negative
        // value yields null or fails the > 0 test, so no expiry is enforced.
        val expiry = userInfo
            .optString("exp_date", "")
            .toLongOrNull()

        // Seconds are scaled by 1000 to compare with the millisecond clock. The account is expired
        // from the exact second stored, inclusive.
        if (
            expiry != null &&
            expiry > 0 &&
            System.currentTimeMillis() >= expiry * 1000
        ) {
            // The date is formatted with the device locale and the default time zone, so the same
            // timestamp can print as a different day on devices in different zones.
            val formatter = SimpleDateFormat(
                "dd MMM yyyy",
                Locale.getDefault()
            )

            val expiryDate = formatter.format(
                Date(expiry * 1000)
            )

            throw AccountValidationException(
                "Your IPTV account expired on $expiryDate."
            )
        }

    } catch (error: AccountValidationException) {
        throw error

    } catch (_: Exception) {
        // Server returned non-standard JSON.
    }
}

private fun extractXtreamCredentialsFromM3U(
    link: String
): XtreamCredentials? {
    return try {
        val uri = Uri.parse(link)

        // Parameter names are matched case-insensitively, so USERNAME= works. If several keys
        // differ only in case, the first in the set's iteration order is used.
        val userKey = uri
            .queryParameterNames
            .firstOrNull { key ->
                key.equals("username", true)
            }

        // getQueryParameter returns the decoded value, and it is trimmed, so a value of only
        // spaces counts as missing.
        val username = userKey?.let(uri::getQueryParameter)?.trim()

        val passKey = uri
            .queryParameterNames
            .firstOrNull { key ->
                key.equals("password", true)
            }

        val password = passKey?.let(uri::getQueryParameter)?.trim()

        if (username.isNullOrBlank() || password.isNullOrBlank()) {
            return null
        }

        val getPhpIndex = link.indexOf(
            string = "/get.php",
            ignoreCase = true
        )

        if (getPhpIndex < 0) return null

        // Trailing slashes are removed so later code can append "/player_api.php" with exactly one
        // separator.
        val serverUrl = link
            .substring(0, getPhpIndex)
            .trim()
            .trimEnd('/')

        if (serverUrl.isBlank()) return null

        XtreamCredentials(
            serverUrl = serverUrl,
            username = username,
            password = password
        )

    } catch (_: Exception) {
        null
    }
}
