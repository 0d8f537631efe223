package app.valbemex.tv

import app.valbemex.tv.data.VodItem
import app.valbemex.tv.data.ratingOrNull

/**
 * Ordena VOD por avaliação desc (via ratingOrNull).
 */
class RatingDescending : Comparator<VodItem> { override fun compare(a: VodItem, b: VodItem): Int = compareValues(ratingOrNull(b.rating), ratingOrNull(a.rating)) }
