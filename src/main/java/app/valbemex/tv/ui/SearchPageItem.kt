/*
 * Draws the search result at a given index as a poster of fixed width, showing its name, poster
 * image and rating. Clicking the poster opens that movie.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.VodItem

// Póster de un resultado de búsqueda; al pulsarlo abre la película.
private class SearchPageItem(private val items: List<VodItem>, private val w: Dp, private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val m = items[i]
        // The click handler is remembered using vm and the item as keys, so it is rebuilt only
        // when one of them changes.
        PosterCard(m.name, m.poster, m.rating, Modifier.width(w),
            onClick = remember(vm, m) { { vm.openMovie(m) } })
    }
}
