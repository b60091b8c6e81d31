/*
 * Renders a landscape login screen for TV with two side-by-side cards and checks Xtream-style IPTV
 * accounts over HTTP. The left card shows branding, a preview of saved playlists, shortcuts to M3U
 * and playlist screens, and a support link. The right card collects server URL, username and
 * password, rejects blank input locally, normalizes the URL and then starts a coroutine with the
 * shared state holders. The isConnecting flag is the shared lock: while it is true every action
 * button is disabled. validateTvXtreamLogin queries player_api.php off the main thread and turns
 * HTTP codes, JSON fields and network errors into one readable message inside a Result.
 */
package com.example.abiptvplayer.login

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.*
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
 * Palette private to this file, shared by both cards for backgrounds, text and the green colour of
 * non-error status messages.
 */
private val TvBlue = Color(0xFF0967E8)
private val TvDeepBlue = Color(0xFF064CB8)
private val TvBackground = Color(0xFFF4F8FE)
private val TvPanel = Color.White
private val TvTextDark = Color(0xFF111827)
private val TvTextGray = Color(0xFF69778D)
private val TvSuccessGreen = Color(0xFF148A42)

@Composable
fun TvLoginScreen(
    onLoginSuccess: () -> Unit,
    onM3UClick: () -> Unit,
    onPlaylistsClick: () -> Unit
) {
    // The context is needed both to build the PlaylistManager and to start the support link
    // activity.
    val context = LocalContext.current
    // Jobs launched from this scope belong to the composition, so leaving the screen cancels a
    // login still in progress.
    val scope = rememberCoroutineScope()
    // Remembered so one PlaylistManager lives across recompositions instead of being rebuilt on
    // every redraw.
    val playlistManager = remember { PlaylistManager(context) }

    // Server URL and password visibility use plain delegates because only their current values are
    // read here; they are never handed to the login coroutine.
    var serverUrl by remember { mutableStateOf("") }
    // Username, password, connecting, message and error flag keep an explicit MutableState holder
    // next to the delegate so the holder itself can be passed to the coroutine, which can then
    // read and change the values after the click handler returns.
    val usernameState = remember { mutableStateOf("") }
    var username by usernameState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    var passwordVisible by remember { mutableStateOf(false) }
    val connectingState = remember { mutableStateOf(false) }
    var isConnecting by connectingState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val isErrorState = remember { mutableStateOf(false) }
    var isError by isErrorState

    // The safeDrawing insets padding keeps both cards clear of system bars and display cutouts
    // before the fixed 22/12 dp margin is applied.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(TvBackground)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 22.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Weights 0.88 and 1.12 add up to 2, so after the 20 dp gap the left card gets 44% of
            // the width and the form card 56%.
            Card(
                modifier = Modifier
                    .weight(0.88f)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = TvPanel),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(4.dp))

                    Image(
                        painter = painterResource(id = R.drawable.app_logo),
                        contentDescription = "AB IPTV Player",
                        modifier = Modifier
                            .width(150.dp)
                            .height(72.dp),
                        contentScale = ContentScale.Fit
                    )

                    Text(
                        text = "AB IPTV PLAYER",
                        color = TvDeepBlue,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Text(
                        text = "TV MODE",
                        color = TvBlue,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(6.dp))

                    Text(
                        text = "Landscape interface optimized for television screens.",
                        color = TvTextGray,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(6.dp))

                    HorizontalDivider(color = Color(0xFFDCE7F5))

                    Spacer(modifier = Modifier.height(6.dp))

                    Text(
                        text = "SAVED PLAYLISTS",
                        modifier = Modifier.fillMaxWidth(),
                        color = TvTextDark,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(7.dp))

                    // Weight 1f gives the playlist preview all height left over, which pushes the
                    // button row and support link to the bottom of the card.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Choosing a saved playlist calls onLoginSuccess directly, so that path
                        // skips the Xtream form and its validation.
                        com.example.abiptvplayer.playlist.SavedPlaylistsPreview(
                            onPlaylistSelected = {
                                onLoginSuccess()
                            },
                            onSeeMoreClick = {
                                onPlaylistsClick()
                            }
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The onClick guard repeats the enabled flag, so a click that arrives
                        // while a login is running still does not navigate away.
                        OutlinedButton(
                            onClick = {
                                if (!isConnecting) onM3UClick()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(42.dp),
                            enabled = !isConnecting,
                            shape = RoundedCornerShape(11.dp),
                            content = {
                                Text(
                                    text = "+ M3U",
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1
                                )
                            }
                        )

                        OutlinedButton(
                            onClick = {
                                if (!isConnecting) onPlaylistsClick()
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(42.dp),
                            enabled = !isConnecting,
                            shape = RoundedCornerShape(11.dp),
                            content = {
                                Text(
                                    text = "▣ Playlists",
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1
                                )
                            }
                        )
                    }

                    Spacer(modifier = Modifier.height(4.dp))

                    // Tries the primary chat link first; if starting it throws, for example
                    // because no app handles the intent, it falls back to the general web address,
                    // and runCatching drops any failure of that second attempt.
                    TextButton(
                        onClick = {
                            try {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tvSupportWhatsAppUrl()))
                                context.startActivity(intent)
                            } catch (_: Exception) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.whatsapp.com/"))
                                runCatching { context.startActivity(intent) }
                            }
                        },
                        enabled = !isConnecting,
                        content = {
                            Text(
                                text = "SUPPORT: 03000000000",
                                color = TvDeepBlue,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1
                            )
                        }
                    )
                }
            }

            Card(
                modifier = Modifier
                    .weight(1.12f)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = TvPanel),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "XTREAM CODES LOGIN",
                        color = TvTextDark,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Text(
                        text = "Enter your IPTV account details",
                        color = TvTextGray,
                        fontSize = 9.sp
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // Every field clears message on edit, so an old error or success line
                    // disappears as soon as the user changes any input.
                    OutlinedTextField(
                        value = serverUrl,
                        onValueChange = {
                            serverUrl = it
                            message = null
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        singleLine = true,
                        label = { Text("Server URL") },
                        placeholder = { Text("http://server.com:8080") },
                        leadingIcon = { Text("🌐") },
                        textStyle = TextStyle(color = TvTextDark, fontSize = 12.sp),
                        shape = RoundedCornerShape(12.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TvTextDark,
                            unfocusedTextColor = TvTextDark,
                            cursorColor = TvBlue,
                            focusedBorderColor = TvBlue,
                            unfocusedBorderColor = Color(0xFFB8C7DA),
                            focusedLabelColor = TvBlue,
                            unfocusedLabelColor = TvTextGray,
                            focusedPlaceholderColor = TvTextGray,
                            unfocusedPlaceholderColor = TvTextGray
                        )
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    OutlinedTextField(
                        value = username,
                        onValueChange = {
                            username = it
                            message = null
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        singleLine = true,
                        label = { Text("Username") },
                        leadingIcon = { Text("👤") },
                        textStyle = TextStyle(color = TvTextDark, fontSize = 12.sp),
                        shape = RoundedCornerShape(12.dp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TvTextDark,
                            unfocusedTextColor = TvTextDark,
                            cursorColor = TvBlue,
                            focusedBorderColor = TvBlue,
                            unfocusedBorderColor = Color(0xFFB8C7DA),
                            focusedLabelColor = TvBlue,
                            unfocusedLabelColor = TvTextGray,
                            focusedPlaceholderColor = TvTextGray,
                            unfocusedPlaceholderColor = TvTextGray
                        )
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    // Uses the same layout as the other two fields, plus a toggle that swaps
                    // between masked and plain text.
                    OutlinedTextField(
                        value = password,
                        onValueChange = {
                            password = it
                            message = null
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        singleLine = true,
                        label = { Text("Password") },
                        leadingIcon = { Text("🔒") },
                        trailingIcon = {
                            IconButton(
                                onClick = { passwordVisible = !passwordVisible }
                            ) {
                                // The icon shows the action the tap will take: the crossed-out eye
                                // while the password is visible, the open eye while it is masked.
                                Icon(
                                    imageVector = if (passwordVisible) {
                                        Icons.Outlined.VisibilityOff
                                    } else {
                                        Icons.Outlined.Visibility
                                    },
                                    contentDescription = "Show password"
                                )
                            }
                        },
                        textStyle = TextStyle(color = TvTextDark, fontSize = 12.sp),
                        visualTransformation = if (passwordVisible) {
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TvTextDark,
                            unfocusedTextColor = TvTextDark,
                            cursorColor = TvBlue,
                            focusedBorderColor = TvBlue,
                            unfocusedBorderColor = Color(0xFFB8C7DA),
                            focusedLabelColor = TvBlue,
                            unfocusedLabelColor = TvTextGray,
                            focusedPlaceholderColor = TvTextGray,
                            unfocusedPlaceholderColor = TvTextGray
                        )
                    )

                    // The status line takes space only when there is text; isError chooses the
                    // theme error colour over green.
                    if (!message.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(5.dp))

                        Text(
                            text = message ?: "",
                            modifier = Modifier.fillMaxWidth(),
                            color = if (isError) {
                                MaterialTheme.colorScheme.error
                            } else {
                                TvSuccessGreen
                            },
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // The checks run in order (server, username, password, normalized URL), and
                    // the first failure sets its message and returns, so only one problem shows at
                    // a time.
                    Button(
                        onClick = {
                            if (serverUrl.isBlank()) {
                                isError = true
                                message = "Please enter Server URL."
                                return@Button
                            }

                            if (username.isBlank()) {
                                isError = true
                                message = "Please enter Username."
                                return@Button
                            }

                            if (password.isBlank()) {
                                isError = true
                                message = "Please enter Password."
                                return@Button
                            }

                            val cleanServer = tvNormalizeServerUrl(serverUrl)

                            if (cleanServer.isBlank()) {
                                isError = true
                                message = "Please enter a valid Server URL."
                                return@Button
                            }

                            isConnecting = true
                            isError = false
                            message = null

                            scope.launch {
                                // Receives the normalized URL and the state holders, not their
                                // current values, so the result of the attempt can be written back
                                // into the screen state.
                                tvLoginScreenXtreamLogin(
                                    cleanServer = cleanServer,
                                    username = usernameState,
                                    password = passwordState,
                                    playlistManager = playlistManager,
                                    onLoginSuccess = onLoginSuccess,
                                    connecting = connectingState,
                                    isError = isErrorState,
                                    message = messageState
                                )
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(42.dp),
                        enabled = !isConnecting,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TvBlue)
                    ) {
                        // While connecting, the label changes to a spinner plus text, so the user
                        // sees that the disabled button is busy.
                        if (isConnecting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(19.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "CONNECTING...",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        } else {
                            Text(
                                text = "LOGIN",
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(6.dp))

                    // Hint for remote-control users shown under the login button.
                    Text(
                        text = "Use the TV remote OK button to select a field or action.",
                        modifier = Modifier.fillMaxWidth(),
                        color = TvTextGray,
                        fontSize = 7.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

// Adds a scheme if missing and cuts off known API endpoint paths, leaving the server base URL.
private fun tvNormalizeServerUrl(input: String): String {
    // Trims whitespace and trailing slashes first, so the blank check and the prefix test see the
    // bare input; for example "  host:8080/ " becomes "host:8080".
    val raw = input.trim().trimEnd('/')

    // Blank input returns an empty string.
    if (raw.isBlank()) return ""

    val withProtocol = if (
        raw.startsWith("http://", ignoreCase = true) ||
        raw.startsWith("https://", ignoreCase = true)
    ) {
        raw
    } else {
        "http://$raw"
    }

    return withProtocol
        .substringBefore("/player_api.php")
        .substringBefore("/get.php")
        .trimEnd('/')
}

/**
 * Checks Xtream credentials with one GET request and returns success or a failure carrying a
 * user-facing message; all the blocking I/O runs on Dispatchers.IO so callers may suspend from the
 * main thread.
 */
internal suspend fun validateTvXtreamLogin(
    credentials: XtreamCredentials
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        // Form-encodes both credentials so characters like spaces or "&" cannot break the query
        // string; "a b&c" becomes "a+b%26c".
        val username = URLEncoder.encode(credentials.username, "UTF-8")
        val password = URLEncoder.encode(credentials.password, "UTF-8")

        // Strips any trailing slash from the server URL so joining it with "/player_api.php" does
        // not produce a double slash.
        val apiUrl =
            credentials.serverUrl.trimEnd('/') +
                    "/player_api.php?username=" +
                    username +
                    "&password=" +
                    password

        // Connect timeout of 15 s and read timeout of 25 s bound how long the login spinner can
        // run; redirects are followed, including across http and https.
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

        // execute blocks until the response arrives; use closes the response afterwards, also on
        // the throw paths below.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Maps common HTTP status codes to readable text; codes not listed, such as 429,
                // fall through to a generic message that includes the number.
                val userMsg = when (response.code) {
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

                // The thrown message reaches the outer catch and, matching none of its keywords,
                // becomes the failure text unchanged.
                throw Exception(userMsg)
            }

            // A missing body turns into an empty string through orEmpty, so null and
            // whitespace-only responses both hit the empty-response error.
            val body = response.body?.string()?.trim().orEmpty()

            if (body.isBlank()) {
                throw Exception("IPTV server returned an empty response.")
            }

            // Parsing fails for bodies that are not a JSON object, such as an HTML page or a
            // top-level array, and that failure is reported as a bad server URL.
            val json = try {
                JSONObject(body)
            } catch (e: Exception) {
                throw Exception("Server returned an invalid response. Please check your Server URL.")
            }

            // optJSONObject gives null when user_info is absent or is not an object, and both
            // cases count as bad credentials.
            val userInfo = json.optJSONObject("user_info")
                ?: throw Exception("Invalid username, password or server details.")

            // A missing auth field reads as 0, so only an explicit value of 1 passes; a missing
            // status reads as blank.
            val auth = userInfo.optInt("auth", 0)
            val status = userInfo.optString("status", "")

            if (auth != 1) {
                throw Exception("Username or password is incorrect.")
            }

            // A blank status or "Active" in any letter case passes. Other values are checked for
            // keywords in a fixed order (expired, disabled, banned), and anything else is shown
            // verbatim.
            if (status.isNotBlank() && !status.equals("Active", ignoreCase = true)) {
                when {
                    status.contains("expired", ignoreCase = true) ->
                        throw Exception("Your IPTV account has expired.")
                    status.contains("disabled", ignoreCase = true) ->
                        throw Exception("Your IPTV account is disabled.")
                    status.contains("banned", ignoreCase = true) ->
                        throw Exception("Your IPTV account has been banned.")
                    else ->
                        throw Exception("Account status: $status")
                }
            }

            // exp_date is read as text and parsed to a Long, so an empty or non-numeric value
            // gives null and the expiry check is skipped.
            val expireTimestamp = userInfo.optString("exp_date", "").toLongOrNull()

            // Zero or negative timestamps are treated as no expiry. A positive value is in seconds
            // and is scaled to milliseconds; for example exp_date "1000" becomes 1000000 ms.
            if (expireTimestamp != null && expireTimestamp > 0) {
                val expiryMillis = expireTimestamp * 1000L

                // An account whose expiry moment is now or earlier fails, and the date is
                // formatted in the device locale with the pattern "dd MMM yyyy".
                if (System.currentTimeMillis() >= expiryMillis) {
                    val expiryDate =
                        SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                            .format(Date(expiryMillis))

                    throw Exception("Your IPTV account expired on $expiryDate.")
                }
            }
        }

        // Reached only when the request succeeded, auth equals 1, the status is blank or active,
        // and no past expiry was found.
        Result.success(Unit)
    } catch (e: Exception) {
        val cleanMessage = when {
            e.message?.contains("Unable to resolve host", ignoreCase = true) == true ->
                "Server not found. Please check the Server URL or your internet connection."

            e.message?.contains("timeout", ignoreCase = true) == true ->
                "Connection timed out. IPTV server is not responding."

            e.message?.contains("Failed to connect", ignoreCase = true) == true ->
                "Unable to connect to IPTV server. Please check the Server URL."

            e.message?.contains("CLEARTEXT", ignoreCase = true) == true ->
                "HTTP connection is blocked by Android configuration."

            else -> e.message ?: "Unable to login. Please check your details."
        }

        // The cleaned text is wrapped in a new Exception, so callers get only the message and not
        // the original exception type or cause.
        Result.failure(Exception(cleanMessage))
    }
}

/**
 * Returns the fixed support chat link that the left card's support button opens first.
 */
private fun tvSupportWhatsAppUrl(): String {
    return "https://wa.me/923000000000"
}
