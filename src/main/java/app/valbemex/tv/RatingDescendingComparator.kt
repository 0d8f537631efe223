package app.valbemex.tv

import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.ratingOrNull

/** Melhor avaliadas primeiro (maior nota no topo). */
class RatingDescendingComparator : Comparator<SeriesItem> {
    /**
     * Swapped arguments sort descending, and compareValues treats null as smallest, so unrated
     * items go last.
     */
    override fun compare(a: SeriesItem, b: SeriesItem): Int =
        compareValues(b.rating.ratingOrNull(), a.rating.ratingOrNull())

}
