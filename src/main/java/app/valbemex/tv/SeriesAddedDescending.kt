package app.valbemex.tv

import app.valbemex.tv.data.SeriesItem

/**
 * Ordena séries por `added` desc (recém-adicionadas primeiro); sem `added` conta como 0
 * e vai por último.
 */
class SeriesAddedDescending : Comparator<SeriesItem> { override fun compare(a: SeriesItem, b: SeriesItem): Int = compareValues(b.added ?: 0L, a.added ?: 0L) }
