package com.example.abiptvplayer.series

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.abiptvplayer.data.XtreamCredentials
import com.example.abiptvplayer.vod.SeriesEpisode

/**
 * Renders one row of a lazy list of episodes; the list passes the row's scope and index, and this
 * class looks the episode up in items by that index.
 */
internal class EpisodeItemContent(
    private val items: List<SeriesEpisode>,
    private val credentials: XtreamCredentials,
    private val onPlayEpisode: (XtreamCredentials, SeriesEpisode) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override operator fun invoke(itemsIndexed: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changed = changed
        // Bits 1-2 of changed describe the scope argument; when the caller left them unset, the
        // composer is asked directly and 4 (changed) or 2 (same) is recorded.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.changed(itemsIndexed)) 4 else 2)
        }
        // Bits 4-5 describe index the same way: 32 when it changed, 16 when it is unchanged.
        if ((changed and 48) == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // 146 means both arguments are known unchanged, so the row body can be skipped unless the
        // composer forces execution.
        if (composer.shouldExecute((changed and 147) != 146, changed and 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    802480018,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index is outside items, so the list must report exactly items.size rows.
            val episode = items[index]
            val itemDirty = changed and 0xe
            composer.startReplaceGroup(1284148393)
            ComposerKt.sourceInformation(composer, "CN(episode)*395@8918L899,422@9902L150,431@10245L3386,389@8656L4975:SeriesDetailsScreen.kt#ew07s9")
            val modifier = Modifier.fillMaxWidth().height(62.dp)
            // Remembers the click action until the credentials, episode or callback change.
            ComposerKt.sourceInformationMarkerStart(composer, 457070446, "CC(remember):SeriesDetailsScreen.kt#9igjgp")
            var invalid = composer.changedInstance(credentials)
            // The episode counts as changed when the index bits say so, or when they are undecided
            // and the episode instance differs from the remembered one.
            invalid = invalid or ((itemDirty and 0x70 xor 0x30) > 32 && composer.changedInstance(episode) || (itemDirty and 0x30) == 32)
            invalid = invalid or composer.changed(onPlayEpisode)
            val value = composer.rememberedValue()
            val onClick: Any
            // Composer.Empty marks the first composition of this slot, so a new action is always
            // built then.
            if (invalid || value == Composer.Empty) {
                // Storing the action keeps the same click handler across recompositions, which
                // lets clickable skip work while nothing it captures changes.
                onClick = PlayEpisodeAction(credentials, episode, onPlayEpisode).also { composer.updateRememberedValue(it) }
            } else {
                onClick = value
            }
            ComposerKt.sourceInformationMarkerEnd(composer)
            Card(
                modifier = modifier.clickable(onClick = onClick as (() -> Unit)),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(Color.White, Color.Unspecified, Color.Unspecified, Color.Unspecified, composer, 24582, 14),
                elevation = null,
                border = null,
                content = ComposableLambdaKt.rememberComposableLambda(-1169903203, true, SeriesEpisodeCardContent(episode), composer, 54),
                composer,
                196608,
                24
            )
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous row output is reused as is.
            composer.skipToGroupEnd()
        }
    }
}
