/*
 * Gets a lazy-list key by index by applying the key function to that search result.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.VodItem

private class SearchPageKeyAt(private val key: (VodItem) -> Any, private val items: List<VodItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
