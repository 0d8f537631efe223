/*
 * Renders channel search results as a row of 170dp focusable cards, and selecting a card plays
 * that channel with the full result channel list passed along.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.SearchResults
import app.valbemex.tv.data.LiveChannel

private class SearchResultsItem(
    private val results: SearchResults,
    private val model: AppViewModel
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        ResultRow("Canais") {
            val channels = results.channels
            // Each item is keyed by its channel id, not its position, so the ids must be unique
            // within the results because lazy lists reject duplicate keys.
            val channelsKey = SportsItemKey(
                key = { (it as LiveChannel).id },
                items = channels
            )
            @Composable
            fun ResultCard(channel: LiveChannel) {
                FocusBox(
                    { model.playChannel(channel, results.channels) },
                    Modifier.width(170.dp),
                    RoundedCornerShape(18.dp)
                ) { focused ->
                    SportsChannelContent(channel, null).invoke(this, focused)
                }
            }
            items(
                channels.size,
                key = channelsKey::invoke,
                contentType = { index -> SportsContentType.invoke(channels[index]) }
            ) { index ->
                ResultCard(
                    channels[index]
                )
            }
        }
    }
}
