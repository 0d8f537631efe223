/*
 * Maps a grid index to the content type of the poster item at that index.
 */
package app.valbemex.tv.ui

class PosterItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
