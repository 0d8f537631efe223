/*
 * Draws one channel row inside a box scope: a logo, an optional number, then the name with the
 * current program beneath it. The focused flag only switches text colors. The program line appears
 * only once vm.nowPlaying has an entry for the channel's id.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

internal class ChannelRowContent(private val ch: LiveChannel, private val vm: AppViewModel) {
    @Composable
    operator fun BoxScope.invoke(focused: Boolean) {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            ChannelLogo(ch, Modifier.size(width = 64.dp, height = 40.dp))
            Spacer(Modifier.width(14.dp))
            // A channel without a number gets no number column, so the name column starts right
            // after the logo spacer.
            if (ch.number != null) {
                Text(ch.number.toString(), color = if (focused) C.accent else C.muted, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(48.dp))
            }
            // Weight 1 gives the name column all the width left after the 64dp logo, the 14dp
            // spacer and the optional 48dp number, so long names are cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(ch.name, color = if (focused) C.text else C.text.copy(alpha = 0.9f), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // "No ar": programa atual do canal, se já carregado.
                vm.nowPlaying[ch.id]?.let { np -> Text(np, color = C.muted, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
    }
}
