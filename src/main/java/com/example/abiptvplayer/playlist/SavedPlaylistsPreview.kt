package com.example.abiptvplayer.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.abiptvplayer.data.PlaylistManager

private val Blue = Color(0xFF0967E8)
private val TextDark = Color(0xFF111827)
private val TextGray = Color(0xFF69778D)

/**
 * The few most recent saved playlists on a login screen. Tapping one switches to it and then
 * calls onPlaylistSelected; the link opens the full list.
 */
@Composable
fun SavedPlaylistsPreview(
    onPlaylistSelected: () -> Unit,
    onSeeMoreClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val manager = remember { PlaylistManager(context) }
    // getAll is newest first, so the first three are the most recently used.
    val playlists = remember { manager.getAll().take(3) }
    val activeId = remember { mutableStateOf(manager.getActiveId().orEmpty()) }
    val isSwitching = remember { mutableStateOf(false) }
    val switchingName = remember { mutableStateOf("") }
    val switchingError = remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxWidth()) {
        if (playlists.isEmpty()) {
            Text("No saved playlists yet.", color = TextGray, fontSize = 9.sp)
        }

        playlists.forEach { playlist ->
            val launcher = remember(playlist) {
                PlaylistSwitchLauncher(
                    playlist = playlist,
                    scope = scope,
                    isSwitchingPlaylistState = isSwitching,
                    switchingPlaylistNameState = switchingName,
                    switchingErrorState = switchingError,
                    manager = manager,
                    onPlaylistLogin = onPlaylistSelected,
                    activeIdState = activeId
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
                    .background(Color(0xFFF0F6FF), RoundedCornerShape(9.dp))
                    .clickable(onClick = launcher)
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        playlist.name,
                        color = TextDark,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(playlist.serverUrl, color = TextGray, fontSize = 8.sp, maxLines = 1)
                }
                if (isSwitching.value && switchingError.value == null && switchingName.value == playlist.name) {
                    Spacer(Modifier.width(6.dp))
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), color = Blue, strokeWidth = 2.dp)
                }
            }
        }

        switchingError.value?.let { message ->
            Text(message, color = MaterialTheme.colorScheme.error, fontSize = 9.sp)
            TextButton(onClick = {
                switchingError.value = null
                isSwitching.value = false
            }) { Text("CLOSE", fontSize = 9.sp) }
        }

        TextButton(onClick = onSeeMoreClick) {
            Text("SEE ALL PLAYLISTS", color = Blue, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
    }
}
