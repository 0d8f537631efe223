/*
 * Looks up the series at a list index and returns the key that the supplied key function gives for
 * it.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SeriesItem

class SeriesKeyAt(
    private val key: (SeriesItem) -> Any,
    private val items: List<SeriesItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
