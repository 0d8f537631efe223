/*
 * Draws one row of a series' episode list from an index into the shared episode list. The row
 * shows the episode number, the title and a play icon, with a progress line once watching has
 * begun. Selecting the row plays the episode through the view model, and saved progress comes from
 * a map keyed by a type prefix plus the episode id.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.SavedItem
import app.valbemex.tv.data.SeriesItem

class SeriesEpisodeItem(
    private val items: List<Episode>,
    private val vm: AppViewModel,
    private val item: SeriesItem,
    private val target: Episode?,
    private val first: FocusRequester,
    private val progress: Map<String, SavedItem>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val episode = items[i]
        // Keyed on the view model, series and episode, so the click lambda is rebuilt only when
        // one of them changes.
        val onClick = remember(vm, item, episode) { { vm.playEpisode(item, episode) } }
        // Only the target episode gets the first focus requester. When the target is null or not
        // in the list, no row gets it.
        FocusBox(onClick, Modifier.fillMaxWidth(), RoundedCornerShape(18.dp), scale = 1.01f, focusRequester = if (episode == target) first else null) { focused ->
            Column {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The fixed 52 dp width keeps titles aligned whatever the length of the
                    // episode number.
                    Text("E${episode.number}", color = C.accent, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.width(52.dp))
                    Text(episode.title, color = if (focused) C.text else C.text.copy(alpha = 0.88f), fontSize = 16.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Icon(AppIcons.play, contentDescription = null, tint = C.muted, modifier = Modifier.size(20.dp))
                }
                // For episode id 42 the key is EPISODE:42. A missing entry or zero progress draws
                // no line.
                progress["EPISODE:${episode.id}"]?.takeIf { it.progress > 0f }?.let { ProgressLine(it.progress) }
            }
        }
    }
}
