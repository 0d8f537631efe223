package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.HomeRow

/** One catalog row: a titled section holding the row's posters. */
@Composable
private fun LazyItemScope.RowItemContent(items: List<HomeRow>, pad: Dp, compact: Boolean, vm: AppViewModel, index: Int) {
    // Index must be within items' bounds or this throws; callers pass the LazyColumn item index.
    val row = items[index]
    TitledRow(row.title, pad) {
        HomeRowContent(pad, row, compact, vm)
    }
}
