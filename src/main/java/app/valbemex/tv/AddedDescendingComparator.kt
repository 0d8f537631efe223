package app.valbemex.tv

import app.valbemex.tv.data.SeriesItem

/** Mais recentes primeiro (maior data de adição no topo). */
class AddedDescendingComparator : Comparator<SeriesItem> {
    override fun compare(a: SeriesItem, b: SeriesItem): Int {
        // Arguments are swapped for descending order, and a missing date counts as 0.
        return compareValues(b.added ?: 0L, a.added ?: 0L)
    }
}
