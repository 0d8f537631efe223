/*
 * Maps an item index to a key by applying the wrapped function to that list item.
 */
package app.valbemex.tv.ui

class ChannelPageKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // Input that is not a Number throws ClassCastException.
        return invoke((value as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
