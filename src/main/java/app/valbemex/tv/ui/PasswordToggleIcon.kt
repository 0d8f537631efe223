/*
 * A composable lambda that draws the eye or eyeOff icon from a shared password-visibility flag.
 */
package app.valbemex.tv.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PasswordToggleIcon(private val showPassword: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state here recomposes the icon when the flag flips. The label names the
        // opposite action: hide when visible, show when hidden.
        val visible = showPassword.value
        Icon(if (visible) AppIcons.eye else AppIcons.eyeOff, contentDescription = if (visible) "Esconder senha" else "Mostrar senha", tint = C.muted)
    }
}
