/*
 * Renders the events live right now as one titled row, built through EventRow like the other event
 * rows.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SportEvent

private class LiveSportsRow(
    private val live: List<SportEvent>,
    private val cardW: Dp,
    private val model: AppViewModel
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // The header text is fixed and the list is shown as given, with no filtering here.
        EventRow(
            "Ao vivo agora",
            live,
            cardW,
            model
        )
    }
}
