/*
 * On each player error, moves urlIndex on to the next URL, or sets the error message once the last
 * URL has failed.
 */
package app.valbemex.tv.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class PlayerScreenListener(
    val urlIndex: MutableIntState,
    val urls: State<List<String>>,
    val error: MutableState<String?>,
) : Player.Listener {
    // Fallback entre URLs ao falhar
    override fun onPlayerError(e: PlaybackException) {
        // E.g. with three URLs, errors at index 0 and 1 advance it; an error at index 2 sets the
        // message.
        if (urlIndex.intValue + 1 < urls.value.size) urlIndex.intValue = urlIndex.intValue + 1
        else error.value = "Não foi possível reproduzir agora. Tente de novo ou escolha outro canal."
    }
}
