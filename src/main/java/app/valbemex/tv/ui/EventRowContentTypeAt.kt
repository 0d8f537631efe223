/*
 * Turns a content-type function that takes an event into an index-based lookup over a fixed event
 * list.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SportEvent

private class EventRowContentTypeAt(private val contentType: (SportEvent) -> Any?, private val items: List<SportEvent>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
