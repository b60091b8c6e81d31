/*
 * Builds the home dashboard. It has a header with a clock and settings and logout buttons, three
 * catalog cards for live TV, movies and series, and a footer showing when the account expires.
 * HomeScreen holds all the state. It seeds the counts and downloaded flags from SessionManager,
 * refreshes them after a restore keyed on the current credentials, and hands the per-card state
 * holders to the loader functions launched from each card's button. The expiration text comes from
 * fetchXtreamExpiration, which queries player_api.php on one or two candidate addresses and passes
 * exp_date through formatXtreamExpirationDate. retryPlaylistRequest is a generic helper that
 * repeats a suspend block only when the error message looks like a cut-off JSON response.
 */
package com.example.abiptvplayer.home

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.abiptvplayer.R
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamRepository
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Palette shared by HomeScreen and HomeMediaCard. HomeBlue tints the icons and buttons and fills
 * the inner oval on each card.
 */
private val HomeBlue = Color(0xFF0967E8)
private val HomeDarkBlue = Color(0xFF0555C8)
private val HomeBackground = Color(0xFFF5F9FF)
private val HomeText = Color(0xFF111827)
private val HomeGray = Color(0xFF657083)

@Composable
fun HomeScreen(
    onBackToLogin: () -> Unit,
    onSettingsClick: () -> Unit,
    onLiveTvClick: () -> Unit,
    onMoviesClick: () -> Unit,
    onSeriesClick: () -> Unit
) {
    // This scope is tied to the composition, so a catalog load launched from a download button is
    // cancelled when HomeScreen leaves the composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // One repository instance survives recomposition and is handed to all three catalog loaders.
    val repository = remember { XtreamRepository() }

    // Read on every recomposition. The keyed remember and both effects below restart whenever this
    // value changes, including a change to or from null.
    val credentials = SessionManager.credentials

    // Keyed on credentials, so a new login shows "Checking..." again until its own lookup
    // finishes.
    val expirationDate = remember(credentials) {
        mutableStateOf("Checking...")
    }

    // fetchXtreamExpiration switches to the IO dispatcher itself, so this effect can call it
    // directly. Without credentials the text becomes "Unknown" and no request is made.
    LaunchedEffect(credentials) {
        expirationDate.value = if (credentials != null) {
            fetchXtreamExpiration(
                serverUrl = credentials.serverUrl,
                username = credentials.username,
                password = credentials.password
            )
        } else {
            "Unknown"
        }
    }

    // Counts and downloaded flags start from whatever the session already holds, so cached
    // catalogs show at once. They are remembered without a key, so only the effect below and the
    // loaders change them afterwards.
    val liveTotal = remember { mutableIntStateOf(SessionManager.liveTv.size) }
    val moviesTotal = remember { mutableIntStateOf(SessionManager.movies.size) }
    val seriesTotal = remember { mutableIntStateOf(SessionManager.series.size) }

    val liveDownloaded = remember { mutableStateOf(SessionManager.liveTv.isNotEmpty()) }
    val moviesDownloaded = remember { mutableStateOf(SessionManager.movies.isNotEmpty()) }
    val seriesDownloaded = remember { mutableStateOf(SessionManager.series.isNotEmpty()) }

    // Restores the saved session for these credentials on the IO dispatcher, then copies the
    // resulting list sizes into the state above. The copy must follow the withContext call, or it
    // would show the sizes from before the restore.
    LaunchedEffect(credentials) {
        // Without credentials nothing is persisted or restored, and the initial values stay.
        val savedCredentials = credentials ?: return@LaunchedEffect

        withContext(Dispatchers.IO) {
            persistSessionAndRestore(
                context = context,
                login = savedCredentials
            )
        }

        liveTotal.intValue = SessionManager.liveTv.size
        moviesTotal.intValue = SessionManager.movies.size
        seriesTotal.intValue = SessionManager.series.size

        liveDownloaded.value = SessionManager.liveTv.isNotEmpty()
        moviesDownloaded.value = SessionManager.movies.isNotEmpty()
        seriesDownloaded.value = SessionManager.series.isNotEmpty()
    }

    // One loading flag per card, passed to that card's loader. Both the click handler's check and
    // the disabled button read it, so the same catalog is not loaded twice at once.
    val liveLoading = remember { mutableStateOf(false) }
    val moviesLoading = remember { mutableStateOf(false) }
    val seriesLoading = remember { mutableStateOf(false) }
    // Null or blank hides the message line. It is set here when credentials are missing, and it is
    // also handed to each loader.
    val error = remember { mutableStateOf<String?>(null) }

    val currentTime = remember { mutableStateOf("") }
    val currentDate = remember { mutableStateOf("") }

    // Refreshes the header clock texts at once and then every 30 seconds. The loop stops only when
    // the effect is cancelled as the composable leaves the composition.
    LaunchedEffect(Unit) {
        while (true) {
            val now = Date()

            currentTime.value = SimpleDateFormat("", Locale.getDefault())
                .format(now)

            // Day abbreviation, two-digit day, short month name and four-digit year, in the device
            // locale.
            currentDate.value = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
                .format(now)

            delay(30.seconds)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HomeBackground)
    ) {
        // Decorative circles behind all content, sized from the smaller side. On a 1000 by 600 px
        // area both radii are 108 px, centred at (70, 300) and (930, 90).
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            drawCircle(
                color = Color(0xFFE4F0FF),
                radius = size.minDimension * 0.18f,
                center = Offset(size.width * 0.07f, size.height * 0.50f)
            )

            drawCircle(
                color = Color(0xFFDCEBFF).copy(alpha = 0.55f),
                radius = size.minDimension * 0.18f,
                center = Offset(size.width * 0.93f, size.height * 0.15f)
            )
        }

        // Vertical stack of header card, card row, optional error line and footer card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 26.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Fixed-height header card holding the logo, clock and the two action buttons.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(
                            id = R.drawable.app_logo
                        ),
                        contentDescription = "AB IPTV Player",
                        modifier = Modifier
                            .width(145.dp)
                            .height(58.dp),
                        contentScale = ContentScale.Fit
                    )

                    // Takes all free width, which pushes the clock and buttons to the right edge.
                    Spacer(modifier = Modifier.weight(1f))

                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = currentTime.value,
                            color = HomeText,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Text(
                            text = currentDate.value,
                            color = HomeBlue,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    Spacer(modifier = Modifier.width(13.dp))

                    // Each action box is 42 dp square with rounded corners. The clip makes the
                    // click ripple follow that shape.
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .clickable {
                                onSettingsClick()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Settings,
                            contentDescription = "Settings",
                            modifier = Modifier.size(27.dp),
                            tint = HomeBlue
                        )
                    }

                    Spacer(modifier = Modifier.width(2.dp))

                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .clickable {
                                // Only the callback runs. Nothing in this file clears the session
                                // before leaving.
                                onBackToLogin()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Outlined.Logout,
                            contentDescription = "Logout",
                            modifier = Modifier.size(25.dp),
                            tint = HomeBlue
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // weight(1f) gives the card row all the height left after the header, the optional
            // error line and the footer.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every card follows the same pattern. A tap opens the catalog only once it is
                // downloaded, and the button starts a load unless one is already running.
                HomeMediaCard(
                    modifier = Modifier.weight(1f),
                    title = "LIVE TV",
                    subtitle = "Watch Live TV Channels",
                    icon = Icons.Outlined.LiveTv,
                    count = liveTotal.intValue,
                    downloaded = liveDownloaded.value,
                    loading = liveLoading.value,
                    onCardClick = {
                        if (liveDownloaded.value) {
                            onLiveTvClick()
                        }
                    },
                    onDownloadClick = {
                        if (!liveLoading.value) {
                            // credentials is the value captured at composition. When it is null,
                            // an error message is shown instead of launching a load.
                            if (credentials == null) {
                                error.value = "Login information not found."
                            } else {
                                // The load runs in the composition scope. It receives this card's
                                // loading, error, count and downloaded state holders along with
                                // the shared repository and context.
                                scope.launch {
                                    loadLiveTv(
                                        liveLoading = liveLoading,
                                        errorMessage = error,
                                        repository = repository,
                                        credentials = credentials,
                                        context = context,
                                        liveCount = liveTotal,
                                        liveDownloaded = liveDownloaded
                                    )
                                }
                            }
                        }
                    }
                )

                HomeMediaCard(
                    modifier = Modifier.weight(1f),
                    title = "MOVIES",
                    subtitle = "Explore Thousands of Movies",
                    icon = Icons.Outlined.Movie,
                    count = moviesTotal.intValue,
                    downloaded = moviesDownloaded.value,
                    loading = moviesLoading.value,
                    onCardClick = {
                        if (moviesDownloaded.value) {
                            onMoviesClick()
                        }
                    },
                    onDownloadClick = {
                        if (!moviesLoading.value) {
                            if (credentials == null) {
                                error.value = "Login information not found."
                            } else {
                                scope.launch {
                                    // Same pattern as the live card, with the movie state holders.
                                    updateMovieCatalog(
                                        movieLoading = moviesLoading,
                                        errorMessage = error,
                                        credentials = credentials,
                                        repository = repository,
                                        context = context,
                                        movieCount = moviesTotal,
                                        movieDownloaded = moviesDownloaded
                                    )
                                }
                            }
                        }
                    }
                )

                HomeMediaCard(
                    modifier = Modifier.weight(1f),
                    title = "WEB SERIES",
                    subtitle = "Watch Popular Web Series",
                    icon = Icons.Outlined.VideoLibrary,
                    count = seriesTotal.intValue,
                    downloaded = seriesDownloaded.value,
                    loading = seriesLoading.value,
                    onCardClick = {
                        if (seriesDownloaded.value) {
                            onSeriesClick()
                        }
                    },
                    onDownloadClick = {
                        if (!seriesLoading.value) {
                            if (credentials == null) {
                                error.value = "Login information not found."
                            } else {
                                scope.launch {
                                    // Same pattern again, with the series state holders.
                                    updateSeriesCatalog(
                                        repository = repository,
                                        credentials = credentials,
                                        seriesLoading = seriesLoading,
                                        errorMessage = error,
                                        context = context,
                                        seriesCount = seriesTotal,
                                        seriesDownloaded = seriesDownloaded
                                    )
                                }
                            }
                        }
                    }
                )
            }

            // A blank string counts as no error, so the line and its spacer appear only for a real
            // message.
            if (!error.value.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(5.dp))

                Text(
                    text = error.value.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Footer card: expiration on the left and a fixed text label pushed to the right.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(43.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Download,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = HomeBlue
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    Text(
                        text = "Expiration : ",
                        color = HomeText,
                        fontSize = 9.sp
                    )

                    // Shows "Checking...", "Unknown", "Unlimited", a formatted date or the raw
                    // server value, whichever the fetch and formatter produced.
                    Text(
                        text = expirationDate.value,
                        color = HomeBlue,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.weight(1f))

                    Icon(
                        imageVector = Icons.Outlined.Public,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = HomeBlue
                    )

                    Spacer(modifier = Modifier.width(6.dp))

                    Text(
                        text = "www.media-portal.example",
                        color = HomeText,
                        fontSize = 9.sp
                    )
                }
            }
        }
    }
}

/**
 * Stateless card. Everything it shows and does comes from the parameters, and both actions are
 * forwarded to the caller.
 */
@Composable
private fun HomeMediaCard(
    modifier: Modifier,
    title: String,
    subtitle: String,
    icon: ImageVector,
    count: Int,
    downloaded: Boolean,
    loading: Boolean,
    onCardClick: () -> Unit,
    onDownloadClick: () -> Unit
) {
    Card(
        modifier = modifier
            .fillMaxHeight()
            .clickable(enabled = downloaded) {
                onCardClick()
            },
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 5.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Outer oval spans 30% to 115% of the width and 88% to 113% of the height, so it
                // runs past the right and bottom edges.
                drawOval(
                    color = Color(0xFF78AEFF),
                    topLeft = Offset(size.width * 0.30f, size.height * 0.88f),
                    size = Size(size.width * 0.85f, size.height * 0.25f)
                )

                // Inner oval starts further right and lower, at 48% and 91%, and is drawn over the
                // first one.
                drawOval(
                    color = HomeBlue,
                    topLeft = Offset(size.width * 0.48f, size.height * 0.91f),
                    size = Size(size.width * 0.70f, size.height * 0.22f)
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 12.dp, top = 16.dp, end = 12.dp, bottom = 22.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 76 dp circular badge behind the 40 dp icon. The title doubles as the icon's
                // content description.
                Box(
                    modifier = Modifier
                        .size(76.dp)
                        .background(
                            color = Color(0xFFF0F6FF),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = title,
                        modifier = Modifier.size(40.dp),
                        tint = HomeBlue
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = title,
                    color = HomeDarkBlue,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = subtitle,
                    color = HomeText,
                    fontSize = 8.sp,
                    textAlign = TextAlign.Center
                )

                // With zero items the count line is hidden, and a 12 dp gap takes its place.
                if (count > 0) {
                    Spacer(modifier = Modifier.height(3.dp))

                    Text(
                        text = "$count Items",
                        color = HomeGray,
                        fontSize = 8.sp
                    )
                } else {
                    Spacer(modifier = Modifier.height(12.dp))
                }

                Spacer(modifier = Modifier.height(6.dp))

                // Also disabled while loading, in line with the loading check in the caller's
                // handler.
                Button(
                    onClick = onDownloadClick,
                    modifier = Modifier
                        .width(110.dp)
                        .height(32.dp),
                    enabled = !loading,
                    shape = RoundedCornerShape(9.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = HomeBlue
                    ),
                    contentPadding = PaddingValues(horizontal = 10.dp)
                ) {
                    // While loading, the button shows a spinner with "UPDATING". Otherwise it
                    // shows Refresh and "UPDATE" when data exists, or Download and "DOWNLOAD" when
                    // it does not.
                    if (loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )

                        Spacer(modifier = Modifier.width(5.dp))

                        Text(
                            text = "UPDATING",
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Bold
                        )
                    } else {
                        Icon(
                            imageVector = if (downloaded) {
                                Icons.Outlined.Refresh
                            } else {
                                Icons.Outlined.Download
                            },
                            contentDescription = null,
                            modifier = Modifier.size(13.dp)
                        )

                        Spacer(modifier = Modifier.width(5.dp))

                        Text(
                            text = if (downloaded) "UPDATE" else "DOWNLOAD",
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Returns display text and never throws for network or parse failures. Each failure moves on to
 * the next candidate address, and "Unknown" comes out when none succeeds.
 */
private suspend fun fetchXtreamExpiration(
    serverUrl: String,
    username: String,
    password: String
): String {
    // HttpURLConnection blocks, so the whole lookup, including the string work, runs on the IO
    // dispatcher.
    return withContext(Dispatchers.IO) {
        val cleanServer = serverUrl
            .trim()

        // If any of the three inputs is blank, no network request is made.
        if (
            cleanServer.isBlank() ||
            username.isBlank() ||
            password.isBlank()
        ) {
            return@withContext "Unknown"
        }

        val serverCandidates = mutableListOf<String>()

        var withoutProtocol = cleanServer

        // Cut the address back to the server base if a full API URL was entered
        val playerApiIndex = withoutProtocol.indexOf("/player_api.php", ignoreCase = true)
        // For example, "host:8080/player_api.php?username=a" is cut back to "host:8080".
        if (playerApiIndex >= 0) {
            withoutProtocol = withoutProtocol.substring(0, playerApiIndex)
        }

        val getPhpIndex = withoutProtocol.indexOf("", ignoreCase = true)
        if (getPhpIndex >= 0) {
            withoutProtocol = withoutProtocol.substring(0, getPhpIndex)
        }

        when {
            withoutProtocol.startsWith("https://", ignoreCase = true) -> {
                serverCandidates.add(withoutProtocol)
            }

            withoutProtocol.startsWith("http://", ignoreCase = true) -> {
                serverCandidates.add(withoutProtocol)
                serverCandidates.add(
                    "https://" + withoutProtocol.removePrefix("http://")
                )
            }

            else -> {
                serverCandidates.add("http://$withoutProtocol")
                serverCandidates.add("https://$withoutProtocol")
            }
        }

        // Form-encoding stops characters such as &, = or spaces in the credentials from breaking
        // the query string. A space becomes "+".
        val encodedUsername = URLEncoder.encode(username, "UTF-8")
        val encodedPassword = URLEncoder.encode(password, "UTF-8")

        // distinct keeps any repeated candidate from being tried twice. The first candidate that
        // yields a user_info object ends the loop.
        for (server in serverCandidates.distinct()) {
            var connection: HttpURLConnection? = null

            try {
                val apiUrl =
                    "$server/player_api.php?username=$encodedUsername&password=$encodedPassword"

                connection = URL(apiUrl).openConnection() as HttpURLConnection

                connection.apply {
                    requestMethod = "GET"
                    // Connecting and reading are each capped at 8 seconds, so an unreachable
                    // candidate delays the next one by up to that long per step.
                    connectTimeout = 8000
                    readTimeout = 8000
                    useCaches = false
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("User-Agent", "AB IPTV Player")
                }

                // Reading responseCode sends the request. A status outside 200..299 skips to the
                // next candidate, and the finally block still disconnects.
                val statusCode = connection.responseCode

                if (statusCode !in 200..299) {
                    continue
                }

                val response = connection.inputStream.bufferedReader().use {
                    it.readText()
                }

                // An empty or whitespace-only body is treated like a failure and moves on.
                if (response.trim().isBlank()) {
                    continue
                }

                val root = JSONObject(response.trim())

                // A body that parses as JSON but has no user_info object also moves on to the next
                // candidate.
                val userInfo = root.optJSONObject("user_info") ?: continue

                // A missing exp_date turns into blank text and a JSON null into "null"; the
                // formatter reports both as "Unlimited". Numbers and numeric strings arrive as
                // their digits.
                val rawExpiration = userInfo
                    .opt("exp_date")
                    ?.toString()
                    ?.trim()
                    .orEmpty()

                // Returning here ends the lookup. Parse errors and I/O failures before this point
                // are swallowed by the empty catch, and the loop tries the next candidate.
                return@withContext formatXtreamExpirationDate(rawExpiration)
            } catch (_: Exception) {
            } finally {
                // Runs for the return, for each continue and for each exception, so every
                // attempt's connection is released.
                connection?.disconnect()
            }
        }

        "Unknown"
    }
}

/**
 * Blank text, "0" and "null" in any case mean no end date and give "Unlimited". Anything that is
 * not a whole number is returned as trimmed text.
 */
internal fun formatXtreamExpirationDate(value: String): String {
    val cleanValue = value.trim()

    if (
        cleanValue.isBlank() ||
        cleanValue == "0" ||
        cleanValue.equals("null", ignoreCase = true)
    ) {
        return "Unlimited"
    }

    // For example, "abc" fails to parse and is returned unchanged.
    val timestamp = cleanValue.toLongOrNull()
        ?: return cleanValue

    // Larger values are taken as milliseconds, smaller ones as seconds
    val milliseconds =
        if (timestamp > 10_000_000_000L) {
            timestamp
        } else {
            timestamp * 1000L
        }

    // If formatting fails, the raw value is returned, so the caller always gets text.
    return try {
        val formatter = SimpleDateFormat(
            "dd MMM yyyy",
            Locale.getDefault()
        )

        formatter.format(Date(milliseconds))
    } catch (_: Exception) {
        cleanValue
    }
}

/**
 * Runs block up to attempts times and returns its first result. Only failures whose message
 * suggests a cut-off JSON response are retried, after a 1.5 second pause.
 */
internal suspend fun <T> retryPlaylistRequest(
    attempts: Int = 5,
    block: suspend () -> T
): T {
    var lastError: Exception? = null

    repeat(attempts) { attempt ->
        try {
            // repeat is inline, so this return leaves retryPlaylistRequest itself, not just the
            // current pass.
            return block()
        } catch (e: Exception) {
            lastError = e

            val message = e.message.orEmpty()

            // Only a truncated JSON response is worth another attempt
            val partialJson =
                message.contains("Unterminated string", ignoreCase = true) ||
                        message.contains("End of input", ignoreCase = true) ||
                        message.contains("EOF", ignoreCase = true)

            // With the default of 5, failures mentioning "End of input" on attempts 0 to 3 wait
            // 1.5 s each, 6 s in total, and a fifth such failure is rethrown. Any other message is
            // rethrown at once.
            if (!partialJson || attempt == attempts - 1) {
                throw e
            }

            delay(1500.milliseconds)
        }
    }

    // Every pass either returns, throws or waits and repeats, and the last pass always throws. So
    // this line is reached only when attempts is zero or less; lastError is then null and the
    // generic exception is thrown.
    throw lastError ?: Exception("Playlist update failed")
}
