/*
 * Looks up the movie at a list index and returns the key that the supplied key function gives for
 * it.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.VodItem

class MovieKeyAt(private val key: (VodItem) -> Any, private val items: List<VodItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
