/*
 * Builds a titled row of sports channel cards from a sports agenda, and clicking a card plays that
 * channel through the view model. The lambda that builds the row's items is remembered per agenda
 * and view model, so ResultRow gets the same content instance until one of them changes.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SportsAgenda

internal class SportsItemContent(
    val agenda: SportsAgenda,
    val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Keyed on agenda and vm, so recomposition reuses this lambda instead of creating a new
        // one each time.
        val content = remember<LazyListScope.() -> Unit>(agenda, vm) {
            {
                // Each element is a pair: first is the channel, second is its current entry,
                // passed on as now. The list key comes from first.id, so channel ids must be
                // unique within the agenda.
                val channels = agenda.channels
                // One card per live channel, keyed by the channel id.
                items(
                    channels,
                    key = { it.first.id },
                ) { (channel, entry) ->
                    val onClick = remember(vm, channel, agenda) {
                        { PlayAgendaChannel(vm, channel, agenda).invoke() }
                    }

                    // Every card has the same fixed 220 by 150 dp size and rounded 22 dp corners.
                    FocusBox(
                        onClick = onClick,
                        modifier = Modifier
                            .width(220.dp)
                            .height(150.dp),
                        shape = RoundedCornerShape(22.dp),
                        border = C.line,
                    ) {
                        // Forwards this box's receiver and its lambda argument to the channel
                        // content unchanged.
                        SportsChannelContent(
                            channel = channel,
                            now = entry,
                        ).invoke(this, it)
                    }
                }
            }
        }
        ResultRow(
            title = "TV ao vivo de esportes",
            content = content,
        )
    }

}
