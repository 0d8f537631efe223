/*
 * Maps a list index to the key that the supplied function derives from the category at that index.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.Category

class CategoryItemsKey(
    private val key: (Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
