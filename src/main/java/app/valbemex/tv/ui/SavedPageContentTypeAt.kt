/*
 * Turns a content-type function that takes a saved item into an index-based lookup over saved
 * items.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SavedItem

private class SavedPageContentTypeAt(private val contentType: (SavedItem) -> Any?, private val items: List<SavedItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
