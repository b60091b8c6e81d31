/*
 * Tests the rules behind the app's stores and player listeners directly, without launching an
 * activity. Listeners are built from plain Compose state objects and driven by calling their
 * callbacks, and the tests then read the state they changed. ExoPlayer is replaced by
 * RecordingPlayer, a dynamic proxy that answers position and duration and logs every other call,
 * so a test can assert exactly which player calls a listener made and in what order. Store tests
 * write SharedPreferences or cache files, including tampered values, and read them back. The Cast
 * test registers its listener on the shared CastContext and removes it before finishing.
 */
package com.example.abiptvplayer

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.example.abiptvplayer.data.AppLanguageStore
import com.example.abiptvplayer.data.DeviceModeStore
import com.example.abiptvplayer.data.LiveStreamItem
import com.example.abiptvplayer.data.PersistentSessionStore
import com.example.abiptvplayer.data.PlaylistManager
import com.example.abiptvplayer.data.SessionManager
import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.livetv.CastSessionListener
import com.example.abiptvplayer.livetv.PlayerStateListener
import com.example.abiptvplayer.livetv.SelectChannelAction
import com.example.abiptvplayer.vod.MovieProgressStore
import com.example.abiptvplayer.vod.PlayerDisposable
import com.example.abiptvplayer.vod.VodPlayerListener
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * These credentials serve only as values and keys for the stores and listeners in these tests.
     */
    private val demo = XtreamCredentials("http://127.0.0.1:1", "demo", "demo123")

    /** An ExoPlayer at a given position and duration that records the other calls made on it. */
    private class RecordingPlayer(val position: Long, val duration: Long) {
        // Entries look like "name(arg1,arg2)", for example "pause()" or "seekTo(120000)".
        val calls = mutableListOf<String>()
        // The proxy implements the ExoPlayer interface at run time, and every method call on it
        // goes through this one handler.
        val player = Proxy.newProxyInstance(ExoPlayer::class.java.classLoader, arrayOf(ExoPlayer::class.java)) { _, method, args ->
            when (method.name) {
                "getCurrentPosition" -> position
                "getDuration" -> duration
                else -> {
                    // args is null for methods without parameters, so orEmpty gives "pause()"
                    // rather than failing.
                    calls.add(method.name + args.orEmpty().joinToString(",", "(", ")"))
                    // Boolean methods get false because a null cannot unbox to a primitive
                    // boolean; every other call gets null.
                    if (method.returnType == Boolean::class.javaPrimitiveType) false else null
                }
            }
        } as ExoPlayer
    }

    @Test
    fun sessionStoreWipesBlankSessionsAndKeepsCachesPerAccount() {
        // A blank password counts as no session: restore gives null, and the whole preferences
        // file is emptied, not just the password.
        PersistentSessionStore.saveCredentials(context, demo.copy(password = " "))
        assertNull(PersistentSessionStore.restoreCredentials(context))
        assertTrue(context.getSharedPreferences("ab_iptv_persistent_session", Context.MODE_PRIVATE).all.isEmpty())

        SessionManager.liveTv = listOf(LiveStreamItem(streamId = 1, name = "One"))
        // The Live TV list is cached under the demo account's key.
        PersistentSessionStore.saveLiveTv(context, demo)
        SessionManager.liveTv = emptyList()
        // Restoring under another username does not find demo's cache, so the list stays empty.
        PersistentSessionStore.restoreDownloadedData(context, demo.copy(username = "other"))
        assertTrue(SessionManager.liveTv.isEmpty())
        // Restoring as demo brings back the single channel, id 1.
        PersistentSessionStore.restoreDownloadedData(context, demo)
        assertEquals(listOf(1), SessionManager.liveTv.map { it.streamId })

        // A corrupt cache file restores as an empty list.
        File(context.filesDir, "iptv_download_cache").walk().filter { it.name == "live_tv.json" }.forEach { it.writeText("[{\"stream_id\":") }
        PersistentSessionStore.restoreDownloadedData(context, demo)
        assertTrue(SessionManager.liveTv.isEmpty())
    }

    @Test
    fun savedPlaylistsAreUpsertedByServerAndUsername() {
        val manager = PlaylistManager(context)
        // Rows are matched by server and username. Saving again with a new password keeps the same
        // id, updates the password, and leaves the name defaulting to the username.
        val first = manager.saveOrUpdateXtream(demo)
        val again = manager.saveOrUpdateXtream(demo.copy(password = "changed"))
        assertEquals(first.id, again.id)
        assertEquals(listOf("demo" to "changed"), manager.getAll().map { it.name to it.password })
        // customName renames the existing demo row. A new username adds a second row, which
        // becomes the active playlist.
        manager.saveOrUpdateXtream(demo, customName = "Kitchen")
        manager.saveOrUpdateXtream(demo.copy(username = "trial"))
        assertEquals(setOf("Kitchen", "trial"), manager.getAll().map { it.name }.toSet())
        assertEquals(manager.getAll().first { it.username == "trial" }.id, manager.getActiveId())
    }

    @Test
    fun unknownDeviceModesAndLanguagesAreRefused() {
        DeviceModeStore.save(context, DeviceModeStore.TV)
        // An unknown mode is refused, so the earlier TV value stays.
        DeviceModeStore.save(context, "desktop")
        assertEquals(DeviceModeStore.TV, DeviceModeStore.get(context))
        // Writing the unknown value straight into preferences makes get return null instead of
        // passing the value on.
        context.getSharedPreferences("ab_device_mode_preferences", Context.MODE_PRIVATE).edit()
            .putString("selected_device_mode", "desktop").commit()
        assertNull(DeviceModeStore.get(context))

        // An unknown stored language reads back as English, and text() for an unknown language
        // falls back to the English string.
        context.getSharedPreferences("ab_app_language_preferences", Context.MODE_PRIVATE).edit()
            .putString("selected_language", "xx").commit()
        assertEquals(AppLanguageStore.ENGLISH, AppLanguageStore.get(context))
        assertEquals("SETTINGS", AppLanguageStore.text("xx", "settings"))
        assertEquals("EINSTELLUNGEN", AppLanguageStore.text(AppLanguageStore.GERMAN, "settings"))
    }

    @Test
    fun smartQualityStopsAtThreeAndCastingSilencesLocalErrors() {
        val ready = mutableStateOf(true)
        val cast = mutableStateOf<CastSession?>(null)
        val level = mutableIntStateOf(0)
        val buffering = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        val listener = PlayerStateListener(
            ready, cast, level, mutableStateOf(LiveStreamItem(streamId = 1)), buffering, error,
            mutableStateOf(false), mutableIntStateOf(0)
        )
        // Five buffering events leave the quality level at 3, where it stops rising.
        repeat(5) { listener.onPlaybackStateChanged(Player.STATE_BUFFERING) }
        assertEquals(3, level.intValue)

        // A Cast session pauses local playback, and while it lasts local rebuffering and errors are not acted on.
        level.intValue = 0
        // Position and duration are zero because this test checks only the calls made on the
        // player.
        val local = RecordingPlayer(position = 0L, duration = 0L)
        val sessions = CastContext.getSharedInstance(context).sessionManager
        val castListener = CastSessionListener(local.player, cast)
        sessions.addSessionManagerListener(castListener, CastSession::class.java)
        // Starting a session makes the listener pause the local player, and pause is its only
        // call. While the session lasts, local buffering leaves the level at 0, and an IO error
        // sets neither a message nor the buffering flag.
        sessions.startSession("rules")
        assertEquals(listOf("pause()"), local.calls)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertEquals(0, level.intValue)
        listener.onPlayerError(PlaybackException("lost", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
        assertNull(error.value)
        assertEquals(false, buffering.value)
        sessions.endCurrentSession(true)
        // Ending the session clears cast. The listener is then removed because the CastContext is
        // shared by the whole process.
        assertNull(cast.value)
        sessions.removeSessionManagerListener(castListener, CastSession::class.java)
    }

    @Test
    fun recentChannelsKeepFiftyNewestFirst() {
        // History starts full, with 50 entries from 1 to 50.
        val history = mutableStateListOf(*(1..50).toList().toTypedArray())
        val select = { id: Int ->
            SelectChannelAction(
                LiveStreamItem(streamId = id), mutableStateOf(null), mutableIntStateOf(2), mutableIntStateOf(3),
                mutableStateOf(true), mutableStateOf(false), mutableStateOf("old"), history
            ).invoke()
        }
        // A new channel goes to the front and the list stays at 50, so one older entry is pushed
        // out.
        select(99)
        assertEquals(listOf(99, 1, 2), history.take(3))
        assertEquals(50, history.size)
        // A channel already present moves to the front without a duplicate: 2 leaves its old
        // place, and the size stays 50.
        select(2)
        assertEquals(listOf(2, 99, 1), history.take(3))
        assertEquals(50, history.size)
    }

    @Test
    fun vodPlayerWalksTheUrlsThenReportsAndResumesOnFirstReady() {
        // Saved progress of 120000 ms for movie 7 becomes the resume point.
        MovieProgressStore.saveProgress(context, 7, 120_000L)
        val recording = RecordingPlayer(position = 0L, duration = 600_000L)
        val urlIndex = mutableIntStateOf(0)
        val error = mutableStateOf<String?>(null)
        val controls = mutableStateOf(false)
        // Three URLs, "a", "b" and "c", with urlIndex starting at 0.
        val listener = VodPlayerListener(
            mutableStateOf(false), 7, context, recording.player, mutableStateOf(false), error,
            mutableStateOf(false), listOf("a", "b", "c"), urlIndex, controls, mutableIntStateOf(0)
        )
        val failure = PlaybackException("bad", null, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND)
        // The first two errors each move urlIndex on to the next URL and set no message. The
        // third, on the last URL, sets the message and shows the controls.
        listener.onPlayerError(failure)
        listener.onPlayerError(failure)
        assertEquals(2, urlIndex.intValue)
        assertNull(error.value)
        listener.onPlayerError(failure)
        assertEquals("Unable to play this video.", error.value)
        assertTrue(controls.value)

        // Two READY events produce a single seekTo(120000), so the resume happens only on the
        // first ready.
        listener.onPlaybackStateChanged(Player.STATE_READY)
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(listOf("seekTo(120000)"), recording.calls)
    }

    @Test
    fun movieProgressIsSavedPastThirtySecondsAndClearedNearTheEnd() {
        // Builds a listener and a PlayerDisposable for movie 8 over a fresh recording player.
        // Disposing must remove the listener first and then release the player.
        fun dispose(position: Long) {
            val recording = RecordingPlayer(position, duration = 600_000L)
            val listener = VodPlayerListener(
                mutableStateOf(false), 8, context, recording.player, mutableStateOf(false), mutableStateOf(null),
                mutableStateOf(false), emptyList(), mutableIntStateOf(0), mutableStateOf(false), mutableIntStateOf(0)
            )
            PlayerDisposable(8, recording.player, context, listener).dispose()
            assertEquals(listOf("removeListener", "release"), recording.calls.map { it.substringBefore('(') })
        }
        // 45 s into a 600 s movie is past 30 s, so the position is saved.
        dispose(45_000L)
        assertEquals(45_000L, MovieProgressStore.getProgress(context, 8))
        // 20 s is under 30 s, so nothing is saved and the earlier 45 s remains.
        dispose(20_000L)
        assertEquals(45_000L, MovieProgressStore.getProgress(context, 8))
        // 580 s of 600 s is close enough to the end that the progress is reset to 0.
        dispose(580_000L)
        assertEquals(0L, MovieProgressStore.getProgress(context, 8))
    }
}
