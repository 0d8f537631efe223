package app.valbemex.tv.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SavedItem

// Póster de un elemento guardado, a todo el ancho de su celda.
private class SavedPageItem(private val items: List<SavedItem>, private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // Throws if i is outside items, so the grid count must equal items.size.
        val s = items[i]
        SavedPoster(vm, s, Modifier.fillMaxWidth())
    }
}
