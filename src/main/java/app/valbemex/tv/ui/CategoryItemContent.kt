/*
 * Renders one row of a lazy category list by looking up the category at the given index and
 * wrapping its label in a focusable box, marked selected when the category equals the shelf's
 * current selection.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.Shelf
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.LiveChannel

class CategoryItemContent(
    private val items: List<Category>,
    private val shelf: Shelf<LiveChannel>,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        FocusBox(
            onClick = remember(vm, category) { LiveCategoryClick(vm, category) },
            modifier = Modifier.fillMaxWidth(),
            selected = shelf.selected == category
        ) {
            LiveCategoryLabel(category, shelf, it)
        }
    }
}
