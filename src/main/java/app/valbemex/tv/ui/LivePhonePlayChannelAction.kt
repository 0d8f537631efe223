/*
 * Zero-argument action bound to one channel; each call forwards that channel to vm.playChannel.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

internal class LivePhonePlayChannelAction(
    private val vm: AppViewModel,
    private val channel: LiveChannel,
) : () -> Unit {
    override fun invoke() {
        vm.playChannel(channel)
    }
}
