/*
 * Renders the login body for the view model's current login step, choosing the choice or form
 * screen.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.LoginStep

internal class LoginBoxContent(private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Wide layout starts at exactly 720 dp of available box width.
        val wide = scope.maxWidth >= 720.dp
        when (vm.loginStep) { LoginStep.Choose -> ChooseStep(vm, wide); LoginStep.Form -> FormStep(vm, wide) }
    }
}
