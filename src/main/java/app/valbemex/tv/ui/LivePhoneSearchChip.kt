/*
 * Draws the "Buscar" chip with a search icon. It passes false where the favourites chip passes its
 * selected flag, and its trailing action calls vm.openSubPage(SubPage.SEARCH).
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.SubPage

internal class LivePhoneSearchChip(private val vm: AppViewModel) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Chip(
            "Buscar",
            false,
            AppIcons.Search,
        ) {
            vm.openSubPage(SubPage.SEARCH)
        }
    }
}
