/*
 * Draws the event at a given index as a card of fixed width in a lazy row; clicking the card plays
 * that event's channel.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SportEvent

// Tarjeta de un evento en la fila; al pulsarla reproduce su canal.
private class EventRowItem(private val items: List<SportEvent>, private val cardW: Dp, private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val e = items[i]
        // The click handler is remembered using vm and the event as keys. It passes a one-element
        // list that holds only that channel.
        SportCard(e, Modifier.width(cardW), onClick = remember(vm, e) { { vm.playChannel(e.channel, listOf(e.channel)) } })
    }
}
