/*
 * Undoes the player's full-screen setup when the Compose effect is disposed, showing the system
 * bars again and restoring the saved orientation.
 */
package app.valbemex.tv.ui

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class PlayerScreenOnDispose(
    private val bars: WindowInsetsControllerCompat?,
    private val activity: Activity?,
    private val before: Int?,
) : DisposableEffectResult {
    override fun dispose() {
        // Restaura orientação e barras do sistema ao sair do player
        bars?.show(WindowInsetsCompat.Type.systemBars())
        // With no saved orientation, the request falls back to unspecified, so the system chooses.
        activity?.requestedOrientation = before ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
