/*
 * Wraps the channel panel's arguments in a function object, so a LazyListScope can be filled by
 * calling it; each call forwards all the stored values to channelListPanelItems.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.PlayRequest
import app.valbemex.tv.data.LiveChannel

private class ChannelListPanelBuilder(
    private val list: List<LiveChannel>,
    private val req: PlayRequest,
    private val vm: AppViewModel,
    private val onClose: () -> Unit,
    private val playingFocus: FocusRequester,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) =
        scope.channelListPanelItems(list, req, vm, onClose, playingFocus)
}
