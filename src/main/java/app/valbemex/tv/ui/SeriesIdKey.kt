/*
 * Keys a series by its id with an s prefix, so id 7 gives s7.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SeriesItem

internal object SeriesIdKey : (SeriesItem) -> Any {
    override fun invoke(it: SeriesItem): Any {
        return "s${it.id}"
    }
}
