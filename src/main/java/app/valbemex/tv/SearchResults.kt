/*
 * Holds search results split into movies, series and channels, each defaulting to an empty list.
 */
package app.valbemex.tv

import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.VodItem

/** Search results, one bucket per kind of content. */
data class SearchResults(
    val movies: List<VodItem> = emptyList(),
    val series: List<SeriesItem> = emptyList(),
    val channels: List<LiveChannel> = emptyList(),
) {
    /**
     * True only when all three buckets are empty.
     */
    val isEmpty: Boolean get() = movies.isEmpty() && series.isEmpty() && channels.isEmpty()
}
