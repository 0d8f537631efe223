/*
 * Turns a per-item key function into an index-based one through items[index].
 */
package app.valbemex.tv.ui

class LivePhoneItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
