/*
 * Builds a full-width list item for one channel that schedules a now-playing lookup and wraps the
 * row content in a FocusBox.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

/** Item de canal compacto da lista do telefone. */
@Composable
internal fun LazyItemScope.LivePhoneItem(ch: LiveChannel, vm: AppViewModel) {
    val id = ch.id
    // The request runs as the effect's block, keyed only on the channel id, so its 250 ms delay
    // restarts whenever the channel changes.
    remember(vm, ch) { NowPlayingRequest(vm, ch) }.let { LaunchedEffect(id, it) }
    remember(vm, ch) { LivePhonePlayChannelAction(vm, ch) }.let { FocusBox(onClick = it,
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
        scale = 1.01f) { LivePhoneChannelItem(ch, vm)(this, it) } }
}
