/*
 * Draws one row of the channel panel: a number, logo and name inside a FocusBox. The row at
 * req.index gets the accent colour and the current FocusRequester. Clicking any row zaps to its
 * index through the view model and then calls onClose.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.PlayRequest
import app.valbemex.tv.data.LiveChannel

internal class ChannelListPanelItem(
    private val items: List<LiveChannel>,
    private val req: PlayRequest,
    private val vm: AppViewModel,
    private val onClose: () -> Unit,
    private val current: FocusRequester,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        val ch = items[i]
        // Rows are matched by list position, so req.index must point into the same list as items.
        // Only that row gets the FocusRequester, so focus can be moved onto the playing channel.
        val isPlaying = i == req.index
        FocusBox(
            onClick = {
                vm.zapTo(i)
                onClose()
            },
            modifier = Modifier.fillMaxWidth(),
            background = Color.Transparent,
            scale = 1.01f,
            focusRequester = if (isPlaying) current else null,
        ) { focused ->
            // Número do canal (na ordem da lista) + logo + nome
            Row(Modifier.padding(horizontal = 12.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = (ch.number ?: (i + 1)).toString(),
                    color = if (isPlaying) C.accent else C.muted,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.width(64.dp),
                )
                ChannelLogo(ch, Modifier.size(72.dp, 40.dp))
                Spacer(Modifier.width(18.dp))
                if (isPlaying) Text("▶  ", color = C.accent, fontSize = 20.sp)
                Text(
                    ch.name,
                    color = when {
                        isPlaying -> C.accent
                        else -> Color.White
                    },
                    fontSize = 21.sp,
                    fontWeight = when {
                        // Bold marks both the playing row and the focused row, while the colour
                        // marks only the playing one.
                        isPlaying || focused -> FontWeight.Bold
                        else -> FontWeight.Normal
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
