/*
 * Shows the Xtream Codes login form and checks account details against a server's player_api.php
 * endpoint. LoginScreen keeps the form fields, busy flag and message banner in remembered Compose
 * state. Its submit step checks the fields in order, cleans the server URL with
 * normalizeServerUrl, sets the busy flag and launches loginScreenXtreamLogin with the state
 * holders themselves. validateXtreamLogin runs a blocking OkHttp GET on the IO dispatcher, reads
 * the user_info object of the JSON reply and turns every Exception it catches into a
 * Result.failure carrying a message ready for the user. The screen also leads to M3U entry, saved
 * playlists and a WhatsApp chat through callbacks and view intents.
 */
package com.example.abiptvplayer.login

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.abiptvplayer.R
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.playlist.SavedPlaylistsPreview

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
 * These three colours are public top-level values, so other files can reuse them; the private ones
 * below are visible only in this file.
 */
val Blue = Color(0xFF0967E8)
val DeepBlue = Color(0xFF064CB8)
val TextGray = Color(0xFF69778D)

private val PageBackground = Color(0xFFF5F9FF)
private val TextDark = Color(0xFF111827)
private val SuccessGreen = Color(0xFF148A42)

/**
 * Lays out the login card, the saved-playlist preview and the footer in one scrolling column. It
 * navigates only through the three callbacks, and it also hands onLoginSuccess to the preview, so
 * choosing a saved playlist leaves the screen the same way a login does.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onM3UClick: () -> Unit,
    onPlaylistsClick: () -> Unit
) {
    // The context is used both to build PlaylistManager and to start the WhatsApp intents.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Remembered so that the same PlaylistManager instance survives recompositions instead of
    // being rebuilt on every redraw.
    val playlistManager = remember {
        PlaylistManager(context)
    }

    // The server URL needs only a delegated local, because submit passes on its cleaned string and
    // not the state.
    var serverUrlState by remember { mutableStateOf("") }
    // Username, password, busy flag, message and error flag are each kept as a MutableState holder
    // plus a delegated local. The holders go to loginScreenXtreamLogin, so it receives the very
    // state objects the form reads rather than copies of the current strings; the locals keep the
    // UI code short.
    val username = remember { mutableStateOf("") }
    var usernameState by username
    val password = remember { mutableStateOf("") }
    var passwordState by password
    var passwordVisibleState by remember { mutableStateOf(false) }
    val connecting = remember { mutableStateOf(false) }
    var connectingState by connecting
    val message = remember { mutableStateOf<String?>(null) }
    var messageState by message
    val isError = remember { mutableStateOf(false) }
    var isErrorState by isError

    // Checks run in a fixed order and stop at the first failure, so only one message shows at a
    // time. With every field blank the user sees "Please enter Server URL." and nothing is sent
    // over the network.
    fun submit() {
        if (serverUrlState.isBlank()) {
            isErrorState = true
            messageState = "Please enter Server URL."
            return
        }

        if (usernameState.isBlank()) {
            isErrorState = true
            messageState = "Please enter Username."
            return
        }

        if (passwordState.isBlank()) {
            isErrorState = true
            messageState = "Please enter Password."
            return
        }

        // The blank check is repeated on the cleaned value because normalizeServerUrl returns an
        // empty string when nothing usable is left.
        val cleanServerUrl = normalizeServerUrl(serverUrlState)

        if (cleanServerUrl.isBlank()) {
            isErrorState = true
            messageState = "Please enter a valid Server URL."
            return
        }

        // Setting the busy flag before launching disables every field and button at once, so a
        // second tap cannot start a parallel login; the old banner is cleared at the same time.
        connectingState = true
        isErrorState = false
        messageState = null

        // The scope comes from rememberCoroutineScope, so this work is cancelled if the screen
        // leaves composition before it finishes.
        coroutineScope.launch {
            loginScreenXtreamLogin(
                cleanServer = cleanServerUrl,
                username = username,
                password = password,
                playlistManager = playlistManager,
                onLoginSuccess = onLoginSuccess,
                connecting = connecting,
                isError = isError,
                message = message
            )
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBackground)
    ) {
        // Scrolling keeps the form reachable on short screens or with the keyboard open. The
        // safe-drawing inset padding keeps content clear of the status bar, navigation bar and
        // cutouts.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(28.dp))

            Image(
                painter = painterResource(id = R.drawable.app_logo),
                contentDescription = "AB IPTV Player",
                modifier = Modifier
                    .width(150.dp)
                    .height(105.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = "AB IPTV PLAYER",
                color = DeepBlue,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                text = "Login to your IPTV account",
                color = TextGray,
                fontSize = 11.sp
            )

            Spacer(modifier = Modifier.height(22.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Column(
                    modifier = Modifier.padding(18.dp)
                ) {
                    Text(
                        text = "XTREAM CODES LOGIN",
                        color = TextDark,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Text(
                        text = "Enter your IPTV account details",
                        color = TextGray,
                        fontSize = 9.sp
                    )

                    Spacer(modifier = Modifier.height(15.dp))

                    // Each field's onValueChange also clears the message and the error flag, so a
                    // stale error vanishes as soon as the user edits any input. Each field is also
                    // disabled while a login is running.
                    OutlinedTextField(
                        value = serverUrlState,
                        onValueChange = {
                            serverUrlState = it
                            messageState = null
                            isErrorState = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        enabled = !connectingState,
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Uri
                        ),
                        leadingIcon = {
                            Icon(Icons.Outlined.Language, contentDescription = null, tint = Blue)
                        },
                        label = {
                            Text("Server URL", fontSize = 12.sp)
                        },
                        placeholder = {
                            Text("http://domain.com:8080", fontSize = 12.sp)
                        },
                        textStyle = TextStyle(fontSize = 12.sp),
                        shape = RoundedCornerShape(12.dp)
                    )

                    Spacer(modifier = Modifier.height(10.dp))

                    OutlinedTextField(
                        value = usernameState,
                        onValueChange = {
                            usernameState = it
                            messageState = null
                            isErrorState = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        enabled = !connectingState,
                        leadingIcon = {
                            Icon(Icons.Outlined.Person, contentDescription = null, tint = Blue)
                        },
                        label = {
                            Text("Username", fontSize = 12.sp)
                        },
                        textStyle = TextStyle(fontSize = 12.sp),
                        shape = RoundedCornerShape(12.dp)
                    )

                    Spacer(modifier = Modifier.height(10.dp))

                    // passwordVisibleState chooses between plain text and masked characters; the
                    // trailing button flips it and swaps the eye icon to match.
                    OutlinedTextField(
                        value = passwordState,
                        onValueChange = {
                            passwordState = it
                            messageState = null
                            isErrorState = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        enabled = !connectingState,
                        visualTransformation = if (passwordVisibleState) {
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                        leadingIcon = {
                            Icon(Icons.Outlined.Lock, contentDescription = null, tint = Blue)
                        },
                        trailingIcon = {
                            IconButton(
                                onClick = {
                                    passwordVisibleState = !passwordVisibleState
                                }
                            ) {
                                Icon(
                                    imageVector = if (passwordVisibleState) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                                    contentDescription = "Show Password",
                                    tint = TextGray
                                )
                            }
                        },
                        label = {
                            Text("Password", fontSize = 12.sp)
                        },
                        textStyle = TextStyle(fontSize = 12.sp),
                        shape = RoundedCornerShape(12.dp)
                    )

                    // The banner appears only for a non-blank message. isErrorState picks red
                    // tones; otherwise the banner uses green tones, so a message set with isError
                    // false shows as a success notice.
                    if (!messageState.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(12.dp))

                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(9.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = if (isErrorState) {
                                    Color(0xFFFFEEEE)
                                } else {
                                    Color(0xFFEAF8EF)
                                }
                            )
                        ) {
                            Text(
                                text = messageState.orEmpty(),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 9.dp),
                                color = if (isErrorState) {
                                    MaterialTheme.colorScheme.error
                                } else {
                                    SuccessGreen
                                },
                                fontSize = 9.sp,
                                textAlign = TextAlign.Center,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // While connecting, the button shows a small spinner and CONNECTING... in
                    // place of LOGIN, and it is disabled so submit cannot run twice.
                    Button(
                        onClick = {
                            submit()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        enabled = !connectingState,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Blue
                        )
                    ) {
                        if (connectingState) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(19.dp),
                                strokeWidth = 2.dp,
                                color = Color.White
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            Text(
                                text = "CONNECTING...",
                                fontWeight = FontWeight.Bold,
                                fontSize = 11.sp
                            )
                        } else {
                            Text(
                                text = "LOGIN",
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.sp
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(9.dp))

                    // onClick tests connectingState again, a second guard next to the enabled
                    // flag; the saved-playlists button below does the same.
                    OutlinedButton(
                        onClick = {
                            if (!connectingState) onM3UClick()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        enabled = !connectingState,
                        shape = RoundedCornerShape(12.dp),
                        content = {
                            Icon(
                                imageVector = Icons.Outlined.Edit,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp)
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            Text(
                                text = "START WITH M3U",
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.sp
                            )
                        }
                    )

                    Spacer(modifier = Modifier.height(9.dp))

                    OutlinedButton(
                        onClick = {
                            if (!connectingState) onPlaylistsClick()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        enabled = !connectingState,
                        shape = RoundedCornerShape(12.dp),
                        content = {
                            Icon(
                                imageVector = Icons.Outlined.GridView,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp)
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            Text(
                                text = "SAVED PLAYLISTS",
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.sp
                            )
                        }
                    )

                    Spacer(modifier = Modifier.height(9.dp))

                    TextButton(
                        onClick = {
                            try {
                                // Tries the chat link first. If no app can handle the intent,
                                // startActivity throws and the catch opens the general site
                                // instead.
                                val whatsappUrl = registerWhatsAppUrl()

                                val uri = Uri.parse(whatsappUrl)
                                val intent = Intent(Intent.ACTION_VIEW, uri)

                                context.startActivity(intent)
                            } catch (error: Exception) {
                                // Fall back to the WhatsApp website if the chat link cannot be opened
                                val webUrl = Uri.parse("https://www.whatsapp.com/")
                                val webIntent = Intent(Intent.ACTION_VIEW, webUrl)
                                // runCatching also swallows any failure of the fallback, so a
                                // device that cannot open the site does nothing rather than crash.
                                runCatching { context.startActivity(webIntent) }
                            }
                        },
                        enabled = !connectingState,
                        modifier = Modifier.fillMaxWidth(),
                        content = {
                            Text("REGISTER / GET TRIAL ON WHATSAPP", fontSize = 12.sp)

                            Spacer(modifier = Modifier.width(6.dp))

                            Icon(
                                imageVector = Icons.Outlined.Chat,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(15.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(
                    modifier = Modifier.padding(14.dp)
                ) {
                    // Picking a saved playlist calls onLoginSuccess directly, without the
                    // credential check above; the see-more action reuses the saved-playlists
                    // callback.
                    SavedPlaylistsPreview(
                        onPlaylistSelected = onLoginSuccess,
                        onSeeMoreClick = onPlaylistsClick
                    )
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            Text(
                text = "Powered by Example Media Group",
                color = TextGray,
                fontSize = 8.sp
            )

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

private fun normalizeServerUrl(serverUrl: String): String {
    var clean = serverUrl.trim().trimEnd(*charArrayOf())

    if (clean.isBlank()) return ""

    if (
        !clean.startsWith("http://", ignoreCase = true) &&
        !clean.startsWith("https://", ignoreCase = true)
    ) {
        clean = "http://$clean"
    }

    clean = clean.substringBefore("/player_api.php")
    clean = clean.substringBefore("")
    clean = clean.trimEnd(*charArrayOf())

    return clean
}

/**
 * Asks the server's player_api.php whether the credentials are valid and the account usable, and
 * returns Result.success(Unit) or a failure whose message is ready to show. The blocking call runs
 * on Dispatchers.IO, so callers may invoke it from the main thread. Every Exception inside is
 * caught and returned as a failure rather than thrown.
 */
internal suspend fun validateXtreamLogin(
    credentials: XtreamCredentials
): Result<Unit> = withContext(Dispatchers.IO) {
    return@withContext try {
        // Credentials are URL-encoded because they go into the query string, where "&" or spaces
        // would otherwise split or break the parameters. For example, "a&b" is sent as "a%26b".
        val encodedUsername = URLEncoder.encode(credentials.username, "UTF-8")
        val encodedPassword = URLEncoder.encode(credentials.password, "UTF-8")

        val base = credentials.serverUrl.trimEnd(*charArrayOf())
        val apiUrl = "$base/player_api.php?username=$encodedUsername&password=$encodedPassword"

        // A new client is built on each call, with 15 seconds to connect and 25 to read. Redirects
        // are followed, including between http and https, so a server that forwards requests still
        // answers.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()

        val request = Request.Builder()
            .url(apiUrl)
            .header("User-Agent", "AB IPTV Player")
            .get()
            .build()

        // execute blocks until the reply arrives, which is why this runs on the IO dispatcher. use
        // closes the response on every path, including the throws below.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Each non-2xx code maps to a readable message. The throw lands in the outer
                // catch, which passes the message on unchanged unless it contains one of the
                // network phrases matched there.
                val message = when (response.code) {
                    400 -> "Invalid request. Please check your Server URL."
                    401 -> "Username or password is incorrect."
                    403 -> "Access denied. Account may be disabled or login details are incorrect."
                    404 -> "Server API not found. Please check your Server URL."
                    410 -> "This IPTV account or service is no longer available."
                    451 -> "IPTV service is unavailable for this network or region. HTTP 451."
                    500 -> "IPTV server error. Please try again later."
                    502, 503, 504 -> "IPTV server is temporarily unavailable."
                    else -> "Login failed. Server returned HTTP ${response.code}."
                }

                throw Exception(message)
            }

            // The whole body is read into memory; a missing body counts as empty and is rejected
            // by the next check.
            val responseText = response.body?.string()?.trim().orEmpty()

            if (responseText.isBlank()) {
                throw Exception("IPTV server returned an empty response.")
            }

            // Any parse failure, such as an HTML page or a JSON array, is replaced by a single
            // message pointing at the Server URL.
            val root = try {
                JSONObject(responseText)
            } catch (error: Exception) {
                throw Exception("Server returned an invalid response. Please check your Server URL.")
            }

            // optJSONObject gives null when user_info is absent or is not an object, and that case
            // is reported as bad login details.
            val userInfo = root.optJSONObject("user_info")
                ?: throw Exception("Invalid username, password or server details.")

            // auth defaults to 0 when missing, so a reply without it fails as wrong credentials;
            // org.json also reads the string "1" as 1. Auth is checked before status, so wrong
            // credentials are reported first.
            val auth = userInfo.optInt("auth", 0)
            val status = userInfo.optString("status", "")

            if (auth != 1) {
                throw Exception("Username or password is incorrect.")
            }

            // A blank status, or "Active" in any case, passes. Other values are matched by
            // substring in order: "Expired" hits the first branch, while "Inactive" matches none
            // and is shown as "Account status: Inactive".
            if (status.isNotBlank() && !status.equals("Active", ignoreCase = true)) {
                when {
                    status.contains("expired", ignoreCase = true) -> {
                        throw Exception("Your IPTV account has expired.")
                    }

                    status.contains("disabled", ignoreCase = true) -> {
                        throw Exception("Your IPTV account is disabled.")
                    }

                    status.contains("banned", ignoreCase = true) -> {
                        throw Exception("Your IPTV account has been banned.")
                    }

                    else -> {
                        throw Exception("Account status: $status")
                    }
                }
            }

            // exp_date is a Unix timestamp in seconds
            val expTimestamp = userInfo.optString("exp_date", "").toLongOrNull()

            // optString returns text for a numeric value too, and toLongOrNull gives null for an
            // absent, "null" or non-numeric value. Those cases and 0 skip the expiry check. For
            // example, an exp_date of "1000" becomes 1000000 ms, which is long past, so the login
            // fails.
            if (expTimestamp != null && expTimestamp > 0L) {
                val expMillis = expTimestamp * 1000L

                if (System.currentTimeMillis() >= expMillis) {
                    // The expiry date is formatted in the device's default locale for the message.
                    val expiryDate = SimpleDateFormat(
                        "dd MMM yyyy",
                        Locale.getDefault()
                    ).format(Date(expMillis))

                    throw Exception("Your IPTV account expired on $expiryDate.")
                }
            }

            Result.success(Unit)
        }
    } catch (error: Exception) {
        // Low-level network errors are recognised by their message text, and the first match wins:
        // an unknown host, a message containing "timeout", OkHttp's failed-connect text, or
        // OkHttp's CLEARTEXT refusal when network security policy forbids plain http. The messages
        // thrown above contain none of these phrases, so they pass through as written; a null
        // message gets the generic text.
        val cleanMessage = when {
            error.message?.contains("Unable to resolve host", ignoreCase = true) == true -> {
                "Server not found. Please check the Server URL or your internet connection."
            }

            error.message?.contains("timeout", ignoreCase = true) == true -> {
                "Connection timed out. IPTV server is not responding."
            }

            error.message?.contains("Failed to connect", ignoreCase = true) == true -> {
                "Unable to connect to IPTV server. Please check the Server URL."
            }

            error.message?.contains("CLEARTEXT", ignoreCase = true) == true -> {
                "HTTP connection is blocked by Android configuration."
            }

            else -> error.message ?: "Unable to login. Please check your details."
        }

        // The new Exception carries only the cleaned message, so callers do not get the original
        // exception type or stack trace.
        Result.failure(Exception(cleanMessage))
    }
}

/**
 * Returns the fixed chat link that the register button opens first.
 */
private fun registerWhatsAppUrl(): String {
    return "https://wa.me/15550100000"
}
