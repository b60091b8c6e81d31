/*
 * Draws one episode row for a card: a rounded icon tile, then the episode title with its season
 * number below it. SeriesEpisodeCardContent wraps the private composable in a ColumnScope lambda
 * so callers can pass it as card content without reaching the private function.
 */
package com.example.abiptvplayer.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.abiptvplayer.vod.SeriesEpisode

/**
 * The ColumnScope receiver means it can only be called inside a Column-like parent, such as the
 * lambda below.
 */
@Composable
private fun ColumnScope.SeriesEpisodeContent(episode: SeriesEpisode) {
    Row(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(38.dp)
                .background(Color(0xFFEAF2FF), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Outlined.PlayArrow, contentDescription = null, tint = Blue)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text the row width left after the 38 dp tile and 12 dp spacer, so
        // long titles stop there.
        Column(modifier = Modifier.weight(1f)) {
            // Held to one line, ending in an ellipsis when the title is wider than the remaining
            // space.
            Text(
                episode.title,
                color = TextDark,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Shows only the season number, so season 2 renders as "Season 2".
            Text("Season ${episode.season}", color = Color.Gray, fontSize = 8.sp)
        }
    }
}

/**
 * The episode card's content: the row drawn by SeriesEpisodeContent.
 */
internal fun SeriesEpisodeCardContent(episode: SeriesEpisode): @Composable ColumnScope.() -> Unit = {
    SeriesEpisodeContent(episode)
}
