package app.valbemex.tv.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

/**
 * Key handling for the player screen while the channel panel is closed.
 */
internal class PlayerScreenKeyHandler(
    private val vm: AppViewModel,
    private val channels: List<LiveChannel>,
    private val showList: MutableState<Boolean>,
    private val showInfo: MutableState<Boolean>,
    private val infoTick: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        // Com o painel aberto, as teclas não são tratadas aqui
        if (showList.value) return false
        // Only key-down is handled, so a single press never zaps twice on the matching key-up.
        if (ev.type != KeyEventType.KeyDown) return false
        return when (ev.key) {
            // Zapping (D-pad ↑/↓ ou botões dedicados CH+/CH-)
            Key.DirectionUp, Key.ChannelUp -> { vm.zap(-1); true }
            Key.DirectionDown, Key.ChannelDown -> { vm.zap(1); true }
            // Centro/Enter/Esquerda/Menu → abre o painel da lista; com 0/1 canal cai no overlay
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter,
            Key.DirectionLeft, Key.Menu -> {
                // With zero or one channel the list has nothing to choose, so the info overlay is
                // shown instead.
                if (channels.size > 1) showList.value = true else reveal(showInfo, infoTick)
                true
            }
            // Direita → info rápida (overlay)
            Key.DirectionRight -> { reveal(showInfo, infoTick); true }
            else -> false
        }
    }
}
