/*
 * Lays out one catalog row as a single horizontal list, with all movies first and then all series,
 * each as a fixed-width poster card whose click either plays the movie or opens the series through
 * the view model.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.HomeRow

@Composable
internal fun HomeRowContent(pad: Dp, row: HomeRow, compact: Boolean, vm: AppViewModel) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = pad),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The m and s prefixes keep movie and series keys apart, so a movie and a series with the
        // same id, say 7, become m7 and s7 instead of colliding.
        items(row.movies, key = { "m${it.id}" }) { movie ->
            val w = if (compact) 118.dp else 156.dp
            PosterCard(movie.name, movie.poster, movie.rating, Modifier.width(w)) { vm.playMovie(movie) }
        }
        items(row.series, key = { "s${it.id}" }) { series ->
            val w = if (compact) 118.dp else 156.dp
            PosterCard(series.name, series.cover, series.rating, Modifier.width(w)) { vm.openSeries(series) }
        }
    }
}
