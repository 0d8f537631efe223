package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.SeriesItem

/**
 * Full unfiltered series catalogue (empty category id).
 */
suspend fun everySeries(cat: Catalog): List<SeriesItem> = cat.seriesItems("")
