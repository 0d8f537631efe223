/*
 * Zero-argument action bound to one channel; each call forwards that channel to vm.openGuide.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

internal class LivePhoneOpenGuideAction(
    private val vm: AppViewModel,
    private val channel: LiveChannel,
) : () -> Unit {
    override fun invoke() {
        vm.openGuide(channel)
    }
}
