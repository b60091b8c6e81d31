package com.example.abiptvplayer.playlist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.abiptvplayer.R
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SavedPlaylist

private val Blue = Color(0xFF0967E8)
private val DeepBlue = Color(0xFF064CB8)
private val Background = Color(0xFFF4F8FE)
private val SelectedBlue = Color(0xFFE7F0FF)
private val Border = Color(0xFFDCE7F5)
private val TextDark = Color(0xFF111827)
private val TextGray = Color(0xFF69778D)

@Composable
fun PlaylistScreen(
    onBack: () -> Unit,
    onOpenPlaylist: () -> Unit
) {
    // System back goes to onBack, the same path as the toolbar arrow.
    BackHandler(onBack = onBack)

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one manager serves the whole screen instead of a new one on each
    // recomposition.
    val manager = remember { PlaylistManager(context) }
    // Re-read from the manager after every edit or delete.
    var playlists by remember { mutableStateOf(manager.getAll()) }
    // Passed as state to the switch launcher, which can change it; each row compares its id
    // against it for the ACTIVE mark.
    val activeId = remember { mutableStateOf(manager.getActiveId().orEmpty()) }
    // Account details per playlist id; a missing entry shows the "Checking..." placeholder.
    val accountInfo = remember { mutableStateMapOf<String, AccountInfoUi>() }

    val selectedPlaylist = remember { mutableStateOf<SavedPlaylist?>(null) }
    val showActions = remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<SavedPlaylist?>(null) }

    // These three states are handed to the switch launcher. SwitchingOverlay shows the spinner
    // while the error is null, and the message with CLOSE otherwise.
    val isSwitching = remember { mutableStateOf(false) }
    val switchingName = remember { mutableStateOf("") }
    val switchingError = remember { mutableStateOf<String?>(null) }

    // Keyed on the list, so every edit or delete restarts the loading and cancels the previous
    // run. Accounts load one after another, so later rows wait for earlier servers. Each row keeps
    // its old details until its new ones arrive, and entries of deleted playlists stay in the map
    // unused.
    LaunchedEffect(playlists) {
        playlists.forEach { playlist -> accountInfo[playlist.id] = loadAccountInfo(playlist) }
    }

    // safeDrawing padding keeps the toolbar and list clear of system bars and cutouts.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(62.dp)
                    .background(Color.White)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack, modifier = Modifier.size(42.dp)) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back", tint = TextDark)
                }
                Image(
                    painter = painterResource(R.drawable.app_logo),
                    contentDescription = "AB IPTV Player",
                    modifier = Modifier
                        .width(64.dp)
                        .height(46.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.width(7.dp))
                Column {
                    Text("AB IPTV PLAYER", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("Saved Playlists", color = Blue, fontSize = 8.sp)
                }
                Spacer(Modifier.weight(1f))
                Text("${playlists.size} Playlists", color = TextGray, fontSize = 9.sp)
            }

            HorizontalDivider(color = Border)

            if (playlists.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No saved playlists yet.", color = TextGray, fontSize = 12.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keying by id keeps each row's remembered click action tied to its own
                    // playlist when rows are added or removed.
                    items(playlists, key = { it.id }) { playlist ->
                        PlaylistRow(
                            playlist = playlist,
                            active = playlist.id == activeId.value,
                            info = accountInfo[playlist.id] ?: AccountInfoUi(),
                            onClick = remember(playlist) {
                                // The action is rebuilt only when the playlist value changes, so
                                // an unchanged row keeps the same onClick.
                                PlaylistItemSelectAction(playlist, selectedPlaylist, showActions)
                            }
                        )
                    }
                }
            }
        }

        // Copied to a local so the null check smart-casts it for the buttons below.
        val selected = selectedPlaylist.value
        if (showActions.value && selected != null) {
            PlaylistOverlay(onDismiss = { showActions.value = false }) {
                Text(selected.name, color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(selected.serverUrl, color = TextGray, fontSize = 9.sp)
                Spacer(Modifier.height(12.dp))
                // The actions card is hidden before the switch starts, so it does not stay open
                // behind the switching overlay.
                Button(
                    onClick = {
                        showActions.value = false
                        PlaylistSwitchLauncher(
                            playlist = selected,
                            scope = scope,
                            isSwitchingPlaylistState = isSwitching,
                            switchingPlaylistNameState = switchingName,
                            switchingErrorState = switchingError,
                            manager = manager,
                            onPlaylistLogin = onOpenPlaylist,
                            activeIdState = activeId
                        ).invoke()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Blue)
                ) { Text("OPEN PLAYLIST", fontWeight = FontWeight.Bold) }
                OutlinedButton(
                    onClick = {
                        showActions.value = false
                        editing = selected
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("EDIT") }
                // The active id is re-read because deleting may change which playlist the manager
                // holds as active. The new list also restarts the account loading.
                OutlinedButton(
                    onClick = {
                        showActions.value = false
                        manager.delete(selected.id)
                        activeId.value = manager.getActiveId().orEmpty()
                        playlists = manager.getAll()
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("DELETE", color = MaterialTheme.colorScheme.error) }
                OutlinedButton(
                    onClick = { showActions.value = false },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("CANCEL") }
            }
        }

        // Children of the Box draw in order, so the edit form sits above the actions card and the
        // switching overlay sits above both.
        editing?.let { playlist ->
            PlaylistEditForm(
                playlist = playlist,
                onCancel = { editing = null },
                onSave = { updated ->
                    manager.update(updated)
                    editing = null
                    playlists = manager.getAll()
                }
            )
        }

        if (isSwitching.value) {
            SwitchingOverlay(isSwitching, switchingName.value, switchingError)
        }
    }
}

@Composable
private fun PlaylistRow(
    playlist: SavedPlaylist,
    active: Boolean,
    info: AccountInfoUi,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (active) SelectedBlue else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.AutoMirrored.Outlined.PlaylistPlay, null, Modifier.size(30.dp), tint = Blue)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        playlist.name,
                        color = if (active) DeepBlue else TextDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (active) {
                        Spacer(Modifier.width(8.dp))
                        Text("ACTIVE", color = Blue, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Text("${playlist.username} @ ${playlist.serverUrl}", color = TextGray, fontSize = 9.sp, maxLines = 1)
                Text(
                    text = "Status: ${info.status}   Expires: ${info.expiry}   " +
                        "Connections: ${info.activeConnections}/${info.maxConnections}" +
                        if (info.isTrial) "   Trial" else "",
                    color = if (info.error) MaterialTheme.colorScheme.error else TextGray,
                    fontSize = 9.sp
                )
            }
        }
    }
}

@Composable
private fun PlaylistEditForm(
    playlist: SavedPlaylist,
    onCancel: () -> Unit,
    onSave: (SavedPlaylist) -> Unit
) {
    // Fields are seeded from the playlist when the form enters composition. They are not reset if
    // a different playlist is passed while the form stays shown.
    var name by remember { mutableStateOf(playlist.name) }
    var serverUrl by remember { mutableStateOf(playlist.serverUrl) }
    var username by remember { mutableStateOf(playlist.username) }
    var password by remember { mutableStateOf(playlist.password) }

    PlaylistOverlay(onDismiss = onCancel) {
        Text("EDIT PLAYLIST", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Name") }, singleLine = true)
        OutlinedTextField(serverUrl, { serverUrl = it }, Modifier.fillMaxWidth(), label = { Text("Server URL") }, singleLine = true)
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true)
        Spacer(Modifier.height(8.dp))
        Button(
            onClick = {
                onSave(
                    playlist.copy(
                        name = name.trim().ifBlank { playlist.name },
                        serverUrl = serverUrl.trim(),
                        username = username.trim(),
                        password = password
                    )
                )
            },
            enabled = serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Blue)
        ) { Text("SAVE", fontWeight = FontWeight.Bold) }
        OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("CANCEL") }
    }
}

/**
 * Shown while a switch runs: the playlist's name with a spinner, or the failure with CLOSE, which
 * clears the switching flag so another playlist can be tried.
 */
@Composable
private fun SwitchingOverlay(
    isSwitching: MutableState<Boolean>,
    name: String,
    error: MutableState<String?>
) {
    // Taps outside are ignored, so a running switch or its error message cannot be dismissed by
    // accident.
    PlaylistOverlay(onDismiss = {}) {
        Text(name, color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        val message = error.value
        if (message == null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Blue, strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
                Text("Switching playlist...", color = TextGray, fontSize = 10.sp)
            }
        } else {
            Text(message, color = MaterialTheme.colorScheme.error, fontSize = 10.sp)
            Spacer(Modifier.height(10.dp))
            // Clearing the error as well means the next switch opens on the spinner, not on the
            // old message.
            OutlinedButton(
                onClick = {
                    error.value = null
                    isSwitching.value = false
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("CLOSE") }
        }
    }
}

/**
 * A card over a dimmed screen; a tap outside the card calls onDismiss.
 */
@Composable
private fun PlaylistOverlay(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .width(360.dp)
                .clickable(enabled = false) {},
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            // Scrolls so the four-field edit form stays reachable on short screens or with the
            // keyboard open.
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) { content() }
        }
    }
}
