package app.valbemex.tv.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.Shelf
import app.valbemex.tv.data.Category

/**
 * Renders one category row, marked selected when it equals the shelf's current selection.
 */
class CategoryItemContent(
    private val items: List<Category>,
    private val shelf: Shelf,
    private val vm: AppViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        FocusBox(
            onClick = remember(vm, category) { CategoryAction(vm, category) },
            modifier = Modifier.fillMaxWidth(),
            selected = shelf.selected == category
        ) {
            CategoryContent(category, shelf)
        }
    }
}
