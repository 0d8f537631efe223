/*
 * Looks up the series at a list index and returns the content type that the supplied function
 * gives for it.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SeriesItem

class SeriesContentTypeAt(
    private val contentType: (SeriesItem) -> Any?,
    private val items: List<SeriesItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
