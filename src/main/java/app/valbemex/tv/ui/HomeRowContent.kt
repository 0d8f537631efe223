package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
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
        // Keys are prefixed "m" and series keys "s" so a movie and a series sharing an id never
        // collide in the same LazyRow, which requires unique keys.
        items(row.movies, key = { "m${it.id}" }) { movie ->
            val w = if (compact) 118.dp else 156.dp
            // A null poster skips the item entirely, so no card or badge is drawn for it.
            val p = poster("movie:${movie.id}", "m:${movie.streamId}", movie.cover, movie.name)
                ?: return@items
            val quality = app.valbemex.tv.QualityTag.of(movie.name, movie.group)
            // The player gets a one-item list with index 0, so playback has no neighbouring
            // posters to step to.
            val onClick = { vm.play(p.title, movie.streamUrl, "movie:${movie.id}", posters = listOf(p), index = 0) }
            PosterCard(p, w, onClick) { vm.isFavorite("movie:${movie.id}") }
            QualityBadge(quality)
        }
        items(row.series, key = { "s${it.id}" }) { series ->
            val w = if (compact) 118.dp else 156.dp
            val p = poster("series:${series.id}", "s:${series.seriesId}", series.cover, series.name)
                ?: return@items
            // Selecting a series opens its detail by seriesId instead of playing, while favorites
            // are keyed by id.
            PosterCard(p, w, { vm.openSeries(series.seriesId) }) { vm.isFavorite("series:${series.id}") }
        }
    }
}
