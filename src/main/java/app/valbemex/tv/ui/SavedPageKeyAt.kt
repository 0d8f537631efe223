/*
 * Gets a lazy-grid key by index by applying the key function to that saved item.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SavedItem

private class SavedPageKeyAt(private val key: (SavedItem) -> Any, private val items: List<SavedItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
