/*
 * Renders the view model's top movies as a titled horizontal row of posters, each preceded by its
 * rank drawn as a large outlined numeral. Tapping a poster asks the view model to open that movie.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.AppViewModel

@Composable internal fun LazyItemScope.topMoviesRow(pad: Dp, vm: AppViewModel, compact: Boolean) {
    // Row de pôsteres c/ numeral
    TitledRow("TOP 10 FILMES EM ALTA", pad) {
        LazyRow(contentPadding = PaddingValues(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            val topMovies = vm.topMovies
            // Each cell is keyed by the movie id, which must be unique within the row; the rank is
            // the index plus one, so the third entry shows 3.
            items(topMovies.size, key = { topMovies[it].id }) { i ->
                val movie = topMovies[i]
                Row(verticalAlignment = Alignment.Bottom) {
                    // Stroke draws only the numeral's outline; the offset shifts it 10dp right and
                    // 18dp down, and compact mode shrinks it from 120sp to 96sp.
                    Text("${i + 1}", modifier = Modifier.offset(x = 10.dp, y = 18.dp), style = TextStyle(
                        color = C.line, fontSize = (if (compact) 96 else 120).sp, fontWeight = FontWeight.Bold,
                        fontFamily = display, drawStyle = Stroke(width = 5f)))
                    // Compact mode also narrows the poster from 150dp to 120dp.
                    PosterCard(movie.name, movie.poster, movie.rating, modifier = Modifier.width(if (compact) 120.dp else 150.dp)) { vm.openMovie(movie) }
                }
            }
        }
    }
}
