/*
 * Draws one sport event card for a lazy list index, and selecting the card asks the view model to
 * play that event's channel.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SportEvent

internal class SportItemContent(
    private val items: List<SportEvent>,
    private val compact: Boolean,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or this lookup throws.
        val e = items[index]
        // The card is 290 dp wide in compact mode and 330 dp otherwise.
        val mod = Modifier.width(if (compact) 290.dp else 330.dp)
        // The playlist given to playChannel holds only this one channel.
        SportCard(e, mod) { vm.playChannel(e.channel, listOf(e.channel)) }
    }
}
