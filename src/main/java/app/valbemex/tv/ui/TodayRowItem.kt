/*
 * Renders today's live sport events as a titled horizontal row, one cell per event.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SportEvent

@Composable internal fun LazyItemScope.todayRow(pad: Dp, sportsToday: List<SportEvent>, compact: Boolean, vm: AppViewModel) {
    TitledRow("Hoje ao vivo", pad) {
        LazyRow(contentPadding = PaddingValues(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keys combine channel id and start, so one channel can appear at several times; keys
            // must stay unique within the row. SportItemContent returns a function that is called
            // with this item scope and index.
            items(sportsToday.size, key = { sportsToday[it].channel.id + sportsToday[it].start }) { i -> SportItemContent(sportsToday, compact, vm)(this, i) }
        }
    }
}
