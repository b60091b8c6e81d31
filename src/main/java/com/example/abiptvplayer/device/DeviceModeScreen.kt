/*
 * Presents a one-time device-mode picker in which tapping an option only stages "mobile" or "tv"
 * in local Compose state, and a separate SAVE button passes that string out through
 * onModeSelected. DeviceModeScreen owns the pending choice and draws one DeviceChoiceButton per
 * option. Each button switches between a filled and an outlined style depending on whether it is
 * selected. Both styles delegate their text to DeviceChoiceContent, passing only different colors.
 * Nothing here stores the choice; it leaves this code only through the callback.
 */
package com.example.abiptvplayer.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.abiptvplayer.R

/**
 * Palette shared by the screen and both private helpers; each literal is ARGB with full alpha.
 */
private val Blue = Color(0xFF0967E8)
private val DeepBlue = Color(0xFF064CB8)
private val Background = Color(0xFFF4F8FE)
private val TextGray = Color(0xFF69778D)

/**
 * onModeSelected receives only "mobile" or "tv", the two values pendingMode can hold once set, and
 * fires only when SAVE is pressed, never on an option tap.
 */
@Composable
fun DeviceModeScreen(
    onModeSelected: (String) -> Unit
) {
    // Null means nothing is chosen yet; this one value drives the highlighted option, whether SAVE
    // is shown and which footer hint appears. It is held with remember, so it lasts while this
    // composable stays in composition.
    var pendingMode by remember { mutableStateOf<String?>(null) }

    // safeDrawing insets keep the card clear of system bars and cutouts before the extra 24/18 dp
    // padding is applied, and contentAlignment centers the card in the remaining space.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 24.dp, vertical = 18.dp),
        contentAlignment = Alignment.Center
    ) {
        // widthIn caps the card at 850 dp on wide screens but still lets it shrink on narrow ones.
        Card(
            modifier = Modifier.widthIn(max = 850.dp),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 5.dp)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 28.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.app_logo),
                    contentDescription = "AB IPTV Player",
                    modifier = Modifier
                        .width(145.dp)
                        .height(82.dp),
                    contentScale = ContentScale.Fit
                )

                Text(
                    text = "CHOOSE YOUR DEVICE",
                    color = DeepBlue,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = "Select once. AB IPTV Player will remember this choice.",
                    color = TextGray,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(22.dp))

                // Both options get weight(1f), so they split the row equally after the 16 dp gap;
                // for example, a 700 dp row gives two 342 dp buttons.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A tap only sets pendingMode. Tapping the selected option again leaves it
                    // selected, and tapping the other option moves the highlight, since selection
                    // is a plain string comparison.
                    DeviceChoiceButton(
                        title = "MOBILE / TABLET",
                        subtitle = "Portrait login",
                        symbol = "MOBILE",
                        selected = pendingMode == "mobile",
                        modifier = Modifier.weight(1f),
                        onClick = { pendingMode = "mobile" }
                    )

                    DeviceChoiceButton(
                        title = "ANDROID TV",
                        subtitle = "Landscape TV login",
                        symbol = "TV",
                        selected = pendingMode == "tv",
                        modifier = Modifier.weight(1f),
                        onClick = { pendingMode = "tv" }
                    )
                }

                // SAVE is composed only after a choice exists, so the callback cannot be reached
                // with nothing chosen.
                if (pendingMode != null) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // pendingMode is a delegated var and is read again at click time. The let
                    // passes the current non-null value because the enclosing null check does not
                    // smart-cast a delegated property.
                    Button(
                        onClick = { pendingMode?.let { onModeSelected(it) } },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp),
                        shape = RoundedCornerShape(13.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Blue)
                    ) {
                        Text("SAVE", fontWeight = FontWeight.Bold)
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // The footer follows the same null test as SAVE, asking for a choice first and for
                // confirmation afterwards.
                Text(
                    text = if (pendingMode == null) {
                        "Select Mobile or TV to continue."
                    } else {
                        "Press SAVE to confirm your device mode."
                    },
                    color = TextGray,
                    fontSize = 8.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Both branches use the same 112 dp height and 16 dp corners, so toggling selection does not shift
 * the layout. The caller's modifier, which carries the row weight, is extended rather than
 * replaced.
 */
@Composable
private fun DeviceChoiceButton(
    title: String,
    subtitle: String,
    symbol: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Selected renders as a filled blue Button with white text and a subtitle at 78% alpha;
    // unselected renders as an OutlinedButton with dark blue and gray text.
    if (selected) {
        Button(
            onClick = onClick,
            modifier = modifier.height(112.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Blue)
        ) {
            DeviceChoiceContent(
                title = title,
                subtitle = subtitle,
                symbol = symbol,
                primary = Color.White,
                secondary = Color.White.copy(alpha = 0.78f)
            )
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(112.dp),
            shape = RoundedCornerShape(16.dp)
        ) {
            DeviceChoiceContent(
                title = title,
                subtitle = subtitle,
                symbol = symbol,
                primary = DeepBlue,
                secondary = TextGray
            )
        }
    }
}

/**
 * Stacks symbol, title and subtitle centered. Symbol and title use primary and the subtitle uses
 * secondary, so the caller sets the contrast against its button background.
 */
@Composable
private fun DeviceChoiceContent(
    title: String,
    subtitle: String,
    symbol: String,
    primary: Color,
    secondary: Color
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The symbol is drawn as plain bold text, the largest of the three lines, rather than as
        // an icon.
        Text(
            text = symbol,
            color = primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold
        )

        Spacer(modifier = Modifier.height(5.dp))

        Text(
            text = title,
            color = primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Text(
            text = subtitle,
            color = secondary,
            fontSize = 9.sp,
            textAlign = TextAlign.Center
        )
    }
}
