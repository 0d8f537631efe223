/*
 * Calls the view model's stopPairing whenever the disposable effect that returns this object is
 * disposed.
 */
package app.valbemex.tv.ui

import androidx.compose.runtime.DisposableEffectResult

import app.valbemex.tv.AppViewModel

class PairingDisposable(private val vm: AppViewModel) : DisposableEffectResult {
    override fun dispose() = vm.stopPairing()
}
