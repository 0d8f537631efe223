package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.VodItem

/**
 * Full VOD catalogue: every movie, no category filter (empty id).
 */
suspend fun everyMovie(cat: Catalog): List<VodItem> = cat.vodItems("")
