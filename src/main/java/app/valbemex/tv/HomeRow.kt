package app.valbemex.tv

import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.VodItem

/** One titled row of the Home page. */
data class HomeRow(
    val title: String,
    val movies: List<VodItem> = emptyList(),
    val series: List<SeriesItem> = emptyList(),
)
