/*
 * Maps a list index to the content type that the supplied function gives for the category at that
 * index.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.Category

class CategoryItemsContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
