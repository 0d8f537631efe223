/*
 * Turns a per-event contentType function into the index-based form that lazy lists take by looking
 * up the event in items.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.SportEvent

internal class SportContentTypeWrapper(
    private val contentType: (SportEvent) -> Any?,
    private val items: List<SportEvent>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
