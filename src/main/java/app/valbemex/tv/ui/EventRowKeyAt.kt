/*
 * Turns a key function that takes an event into an index-based key lookup for lazy lists.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SportEvent

private class EventRowKeyAt(private val key: (SportEvent) -> Any, private val items: List<SportEvent>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
