/*
 * Draws the inside of a channel card: a centred logo at the top, then the channel name and a
 * programme line pushed to the bottom, each cut to one ellipsized line.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.data.EpgEntry
import app.valbemex.tv.data.LiveChannel

internal class SportsChannelContent(
    private val channel: LiveChannel,
    private val now: EpgEntry?
) {
    @Composable
    fun invoke(focusBox: BoxScope, focused: Boolean) {
        // The column fills the size the caller gives the card, with 16dp padding on every side and
        // 6dp between children.
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            ChannelLogo(
                channel,
                Modifier.size(72.dp, 48.dp)
                    .align(Alignment.CenterHorizontally)
            )
            // The weighted spacer takes all leftover height, so the text lines sit at the bottom
            // whatever the card's height.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            Text(
                channel.name,
                color = C.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // With now null, as in search results, the fixed label is shown instead of a programme
            // title.
            val nowTitle = now?.title ?: "Programação ao vivo"
            Text(
                nowTitle,
                color = C.muted,
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
