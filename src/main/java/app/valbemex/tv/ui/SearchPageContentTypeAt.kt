/*
 * Turns a content-type function that takes a movie into an index-based lookup over search results.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.VodItem

private class SearchPageContentTypeAt(private val contentType: (VodItem) -> Any?, private val items: List<VodItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
