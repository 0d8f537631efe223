/*
 * Suspending block, run with a coroutine scope, that calls vm.requestNowPlaying for one channel
 * after a 250 ms pause.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits briefly before asking for the channel's current programme. */
internal class LivePhoneNowPlayingRequest(
    private val vm: AppViewModel,
    private val channel: LiveChannel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during the delay, the request is never sent.
        delay(250L)
        vm.requestNowPlaying(channel)
    }
}
