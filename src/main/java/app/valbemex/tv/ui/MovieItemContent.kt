/*
 * Renders the movie at a given index of a fixed list as a poster card inside a lazy list, showing
 * its name, poster and rating.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.VodItem

class MovieItemContent(
    private val items: List<VodItem>,
    private val compact: Boolean,
    private val vm: AppViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        PosterCard(
            movie.name,
            movie.poster,
            movie.rating,
            Modifier.width(if (compact) 120.dp else 150.dp),
            onClick = { vm.openMovie(movie) },
        )
    }
}
