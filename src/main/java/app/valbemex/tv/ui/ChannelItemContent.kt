/*
 * Renders one row of a lazy channel list. It asks the view model for the channel's now-playing
 * data and wraps the row in a focusable box. A click runs the play action and a long click runs
 * the guide action.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

class ChannelItemContent(
    private val items: List<LiveChannel>,
    private val vm: AppViewModel,
    private val restore: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Keyed on the channel id, so the request runs again only when this slot shows a different
        // channel, not on every recomposition.
        LaunchedEffect(channel.id) { vm.requestNowPlaying(channel) }

        FocusBox(
            onClick = remember(vm, channel) { ChannelPlayAction(vm, channel) },
            onLongClick = remember(vm, channel) { LivePhoneOpenGuideAction(vm, channel) },
            modifier = Modifier.fillMaxWidth(),
            scale = 1.02f,
            focusRequester = if (vm.focusedChannel?.id == channel.id) restore else null
        ) {
            with(ChannelRowContent(channel, vm)) { invoke(it) }
        }
    }
}
