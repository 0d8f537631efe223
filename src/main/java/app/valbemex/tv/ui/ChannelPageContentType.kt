/*
 * Maps an item index to a content type by applying the wrapped function to that list item.
 */
package app.valbemex.tv.ui

class ChannelPageContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // Fractions truncate, so 2.9 reads index 2.
        return invoke((value as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
