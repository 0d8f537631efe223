package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * delay is cancellable, so if the scope is cancelled within 250 ms the request is never sent.
 */
internal class NowPlayingRequest(private val vm: AppViewModel, private val ch: LiveChannel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Pequeno atraso antes de pedir o que está "no ar" no canal.
        delay(250)
        vm.requestNowPlaying(ch)
    }
}
