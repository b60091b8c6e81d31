package com.example.abiptvplayer.series

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.vod.SeriesEpisode

/**
 * Renders one row of a lazy list of episodes; the list passes the row's scope and index, and this
 * content looks the episode up in items by that index.
 */
internal fun EpisodeItemContent(
    items: List<SeriesEpisode>,
    credentials: XtreamCredentials,
    onPlayEpisode: (String, List<String>) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    // Throws if index is outside items, so the list must report exactly items.size rows.
    val episode = items[index]
    val modifier = Modifier.fillMaxWidth().height(62.dp)
    // Remembers the click action until the credentials, episode or callback change.
    // Storing the action keeps the same click handler across recompositions, which lets
    // clickable skip work while nothing it captures changes.
    val onClick = remember(credentials, episode, onPlayEpisode) {
        PlayEpisodeAction(credentials, episode, onPlayEpisode)
    }
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        content = SeriesEpisodeCardContent(episode)
    )
}
