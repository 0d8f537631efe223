/*
 * Draws a titled row of recent movies that scrolls sideways, taken from the view model's
 * recentMovies list; each poster card opens its movie when clicked.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel

internal class RecentMoviesRow(
    private val pad: Dp,
    private val vm: AppViewModel,
    private val compact: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TitledRow("LANÇAMENTOS", pad) {
            LazyRow(contentPadding = PaddingValues(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Reading the list once into a local means the item count, the keys and the card
                // content all use the same list reference.
                val recentMovies = vm.recentMovies
                items(
                    recentMovies.size,
                    key = { "new${recentMovies[it].id}" },
                    contentType = { null },
                ) { index ->
                    val movie = recentMovies[index]
                    PosterCard(
                        movie.name,
                        movie.poster,
                        movie.rating,
                        Modifier.width(if (compact) 120.dp else 150.dp),
                        onClick = { vm.openMovie(movie) },
                    )
                }
            }
        }
    }
}
