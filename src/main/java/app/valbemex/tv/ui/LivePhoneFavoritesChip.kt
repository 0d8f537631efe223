/*
 * Draws the "Favoritos" chip with a heart icon. The favSelected value it was built with is passed
 * as the chip's second argument, and vm.selectLiveFavorites is the trailing action.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.valbemex.tv.AppViewModel

internal class LivePhoneFavoritesChip(
    private val favSelected: Boolean,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Chip(
            "Favoritos",
            favSelected,
            AppIcons.HeartFilled,
            C.danger,
        ) {
            vm.selectLiveFavorites()
        }
    }
}
