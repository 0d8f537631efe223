/*
 * Looks up the movie at a list index and returns the content type that the supplied function gives
 * for it.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.VodItem

class MovieContentTypeAt(
    private val contentType: (VodItem) -> Any?,
    private val items: List<VodItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
