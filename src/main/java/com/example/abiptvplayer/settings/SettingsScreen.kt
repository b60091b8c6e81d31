/*
 * Renders the settings screen as one composable that switches between a home grid, a device-mode
 * picker and a language picker, using a remembered page value rather than separate navigation
 * destinations. The home grid is built from SettingsGridCard, and the two pickers use
 * DeviceModeGridCard and LanguageCard. Every choice goes back to the caller through a callback.
 * Only the language is also copied into local state, so labels update at once; the device mode
 * shown always comes from the currentDeviceMode parameter. The top-bar arrow and the system back
 * button follow the same rule: return to the home page first, and close the screen only from home.
 */
package com.example.abiptvplayer.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.abiptvplayer.data.AppLanguageOption
import com.example.abiptvplayer.data.AppLanguageStore

/**
 * Blue is internal so other files in this module can reuse the accent color; the rest of the
 * palette is private to this file.
 */
internal val Blue = Color(0xFF0967E8)
private val Background = Color(0xFFF4F8FE)
private val Border = Color(0xFFDCE7F5)
private val TextDark = Color(0xFF111827)
private val TextGray = Color(0xFF69778D)
private val SelectedBlue = Color(0xFFEAF2FF)

/**
 * The caller owns the device mode and must pass a new currentDeviceMode for a selection to show,
 * because this screen only reports the choice. Any value other than "tv", including null, is
 * treated as mobile.
 */
@Composable
fun SettingsScreen(
    currentDeviceMode: String?,
    onBack: () -> Unit,
    onPlaylistClick: () -> Unit,
    onDeviceModeSelected: (String) -> Unit,
    onLanguageSelected: (String) -> Unit
) {
    val context = LocalContext.current
    // Page state lives in remember, so it resets to HOME whenever this composable leaves the
    // composition and comes back.
    var page by remember { mutableStateOf(SettingsPage.HOME) }
    // The language is read from AppLanguageStore once, when the state is first created. After that
    // it changes only through the language picker below, which lets the screen re-render in the
    // new language without re-reading the store.
    var currentLanguage by remember { mutableStateOf(AppLanguageStore.get(context)) }

    // Every label goes through this helper, so changing currentLanguage re-renders all t() strings
    // on the next recomposition. The key strings must match the keys AppLanguageStore.text
    // resolves.
    fun t(key: String): String = AppLanguageStore.text(currentLanguage, key)

    // Hardware back button: leave a sub page first, otherwise close settings
    BackHandler {
        if (page != SettingsPage.HOME) page = SettingsPage.HOME else onBack()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .background(Color.White)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This repeats the BackHandler rule so the on-screen arrow and the hardware back
            // button behave the same way. If one is changed, the other should change with it.
            IconButton(onClick = { if (page != SettingsPage.HOME) page = SettingsPage.HOME else onBack() }) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null)
            }
            Column {
                Text(
                    text = when (page) {
                        SettingsPage.DEVICE_MODE -> t("device_mode")
                        SettingsPage.LANGUAGE -> t("language")
                        else -> t("settings")
                    },
                    color = TextDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The app name is a literal and is not passed through t(), so it reads the same in
                // every language.
                Text("AB IPTV Player", color = Blue, fontSize = 9.sp)
            }
        }

        HorizontalDivider(color = Border)

        // Only one page body is composed at a time. Switching page disposes the previous body,
        // including its grid scroll position.
        when (page) {
            SettingsPage.HOME -> {
                Column(modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 16.dp)) {
                    Text(
                        t("app_settings"),
                        color = TextGray,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(10.dp))

                    // Three fixed columns give each card the same width whatever the screen width
                    // is. The home page has exactly three items, so they fill a single row.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        contentPadding = PaddingValues(bottom = 12.dp)
                    ) {
                        item {
                            SettingsGridCard(
                                icon = {
                                    Icon(
                                        Icons.Outlined.PlaylistPlay,
                                        null,
                                        modifier = Modifier.size(40.dp),
                                        tint = Blue
                                    )
                                },
                                title = t("playlists"),
                                subtitle = t("playlist_sub"),
                                badge = null,
                                onClick = onPlaylistClick
                            )
                        }

                        item {
                            SettingsGridCard(
                                icon = {
                                    Icon(
                                        if (currentDeviceMode == "tv") Icons.Outlined.Tv else Icons.Outlined.PhoneAndroid,
                                        null,
                                        modifier = Modifier.size(40.dp),
                                        tint = Blue
                                    )
                                },
                                title = t("device_mode"),
                                subtitle = t("device_sub"),
                                badge = if (currentDeviceMode == "tv") t("tv") else t("mobile"),
                                onClick = { page = SettingsPage.DEVICE_MODE }
                            )
                        }

                        item {
                            SettingsGridCard(
                                icon = {
                                    Icon(
                                        Icons.Outlined.Translate,
                                        null,
                                        modifier = Modifier.size(40.dp),
                                        tint = Blue
                                    )
                                },
                                title = t("language"),
                                subtitle = t("language_sub"),
                                badge = AppLanguageStore.languages.find { it.code == currentLanguage }?.nativeTitle
                                    ?: AppLanguageStore.languages.first().nativeTitle,
                                onClick = { page = SettingsPage.LANGUAGE }
                            )
                        }
                    }
                }
            }
            SettingsPage.DEVICE_MODE -> {
                Column(modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 18.dp)) {
                    // The headings and card labels on this page are literal strings and are not
                    // passed through t().
                    Text(
                        "SELECT DEVICE MODE",
                        color = TextDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(14.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Both cards take weight(1f) inside the Row, so they split the width
                        // evenly after the 14dp gap.
                        DeviceModeGridCard(
                            modifier = Modifier.weight(1f),
                            title = "MOBILE / TABLET",
                            subtitle = "Portrait login \u2022 Mobile layout",
                            selected = currentDeviceMode != "tv",
                            icon = {
                                Icon(
                                    Icons.Outlined.PhoneAndroid,
                                    null,
                                    modifier = Modifier.size(34.dp),
                                    tint = Blue
                                )
                            },
                            onClick = {
                                onDeviceModeSelected("mobile")
                                page = SettingsPage.HOME
                            }
                        )

                        // The TV card mirrors the mobile card. It is selected only for the exact
                        // string "tv", and its click sends "tv".
                        DeviceModeGridCard(
                            modifier = Modifier.weight(1f),
                            title = "ANDROID TV",
                            subtitle = "Landscape login \u2022 TV layout",
                            selected = currentDeviceMode == "tv",
                            icon = {
                                Icon(
                                    Icons.Outlined.Tv,
                                    null,
                                    modifier = Modifier.size(34.dp),
                                    tint = Blue
                                )
                            },
                            onClick = {
                                onDeviceModeSelected("tv")
                                page = SettingsPage.HOME
                            }
                        )
                    }
                }
            }
            SettingsPage.LANGUAGE -> {
                Column(modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 16.dp)) {
                    Text(
                        t("select_language"),
                        color = TextDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Shown under the heading on every visit, not only after a selection.
                    Text(
                        t("language_saved"),
                        color = TextGray,
                        fontSize = 9.sp
                    )
                    Spacer(Modifier.height(12.dp))

                    // Four fixed columns are used here instead of three, so the language cards
                    // come out narrower than the home cards.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(4),
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each item is keyed by language code, so the codes in
                        // AppLanguageStore.languages must be unique; a lazy grid does not accept
                        // duplicate keys.
                        items(AppLanguageStore.languages, key = { it.code }) { language ->
                            LanguageCard(
                                language = language,
                                selected = currentLanguage == language.code,
                                onClick = {
                                    onLanguageSelected(language.code)
                                    currentLanguage = language.code
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Used for the home-page tiles. Each card has a fixed height of 165dp and fills its grid cell's
 * width, so every tile in a row has the same size.
 */
@Composable
private fun SettingsGridCard(
    icon: @Composable () -> Unit,
    title: String,
    subtitle: String,
    badge: String?,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(165.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // The icon slot sits in a 62dp rounded tile. Callers pass 40dp icons, which leaves
                // a margin around each one.
                Box(
                    modifier = Modifier
                        .size(62.dp)
                        .background(SelectedBlue, RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    icon()
                }

                // The weighted spacer takes the remaining row width and pushes the badge to the
                // far right edge.
                Spacer(Modifier.weight(1f))

                // The badge pill is left out entirely for null, empty or whitespace-only text. The
                // playlist card passes null, so it shows no badge.
                if (!badge.isNullOrBlank()) {
                    Surface(
                        shape = RoundedCornerShape(20.dp),
                        color = SelectedBlue
                    ) {
                        Text(
                            badge,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                            color = Blue,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // Single-line titles and two-line subtitles keep the text within the card's fixed
            // height. Longer text is cut off rather than making the card taller.
            Text(
                title,
                color = TextDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )

            Spacer(Modifier.height(4.dp))

            Text(
                subtitle,
                color = TextGray,
                fontSize = 8.sp,
                lineHeight = 11.sp,
                maxLines = 2
            )
        }
    }
}

/**
 * The caller supplies the modifier, so it controls width through the Row weight, and this
 * composable adds the height and click handling.
 */
@Composable
private fun DeviceModeGridCard(
    modifier: Modifier,
    title: String,
    subtitle: String,
    selected: Boolean,
    icon: @Composable () -> Unit,
    onClick: () -> Unit
) {
    // A selected card gets the light blue fill, a 1.5dp blue border in place of the 1dp grey one,
    // and a checked radio button. All three come from the same selected flag.
    Card(
        modifier = modifier
            .height(145.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) SelectedBlue else Color.White
        ),
        border = BorderStroke(
            if (selected) 1.5.dp else 1.dp,
            if (selected) Blue else Border
        )
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(68.dp)
                    .background(Color.White, RoundedCornerShape(17.dp)),
                contentAlignment = Alignment.Center
            ) {
                icon()
            }

            Spacer(Modifier.width(15.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = TextGray, fontSize = 8.sp)
            }

            // The radio button gets the same onClick as the card, so a tap on either runs the same
            // selection logic.
            RadioButton(
                selected = selected,
                onClick = onClick,
                colors = RadioButtonDefaults.colors(selectedColor = Blue)
            )
        }
    }
}

/**
 * One tile in the language grid. It shows the uppercased code in a circle, the native name, and,
 * when different, the name from title.
 */
@Composable
private fun LanguageCard(language: AppLanguageOption, selected: Boolean, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(112.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) SelectedBlue else Color.White
        ),
        border = BorderStroke(
            if (selected) 1.5.dp else 1.dp,
            if (selected) Blue else Border
        )
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The colors swap on selection. A selected card has a solid blue circle with white
            // text; an unselected card has a light circle with blue text.
            Box(
                modifier = Modifier.size(32.dp).background(if (selected) Blue else SelectedBlue, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    language.code.uppercase(),
                    color = if (selected) Color.White else Blue,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            Spacer(Modifier.height(7.dp))

            Text(
                language.nativeTitle,
                color = TextDark,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // The secondary line appears only when the two names differ. A language whose
            // nativeTitle equals its title shows one line.
            if (language.nativeTitle != language.title) {
                Text(
                    language.title,
                    color = TextGray,
                    fontSize = 7.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
