/*
 * Draws one row of the phone live-channel list. The row holds a fixed-size logo, the channel name,
 * an optional second line and a "Guía" pill. The second line is read from the view model's
 * nowPlaying map by channel id; LivePhoneNowPlayingRequest calls requestNowPlaying, while this row
 * only reads the map. The pill receives a LivePhoneOpenGuideAction bound to the same view model
 * and channel.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

internal class LivePhoneChannelItem(
    private val channel: LiveChannel,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope, focused: Boolean) {
        Row(
            Modifier.padding(12.dp, 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ChannelLogo(channel, Modifier.size(52.dp, 44.dp))
            Spacer(Modifier.width(14.dp))
            // Weight 1f gives this column only the width left after the logo, the spacers and the
            // pill, so a long name ellipsizes instead of pushing the pill off screen.
            Column(Modifier.weight(1f)) {
                Text(
                    channel.name,
                    color = C.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // With no entry for this id, the programme line is left out and the row shows only
                // the name.
                val nowPlaying = vm.nowPlaying[channel.id]
                if (nowPlaying != null) {
                    Text(
                        nowPlaying,
                        color = C.muted,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // Keying remember on vm and channel reuses one action object across recompositions and
            // rebuilds it only when either changes.
            val openGuide = remember(vm, channel) { LivePhoneOpenGuideAction(vm, channel) }
            FocusBox(
                openGuide,
                shape = RoundedCornerShape(50),
                background = C.brandSoft.copy(alpha = 0.7f),
            ) { _ ->
                Text("Guía", color = C.text, fontSize = 13.sp)
            }
        }
    }
}
