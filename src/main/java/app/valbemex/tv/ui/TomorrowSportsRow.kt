/*
 * Renders tomorrow's events as one titled row by passing the list, card width and model to
 * EventRow.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SportEvent

private class TomorrowSportsRow(
    private val tomorrow: List<SportEvent>,
    private val cardW: Dp,
    private val model: AppViewModel
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Only the header text and event list differ from the live and later rows.
        EventRow(
            "Amanhã",
            tomorrow,
            cardW,
            model
        )
    }
}
