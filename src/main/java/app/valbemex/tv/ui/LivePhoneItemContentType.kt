/*
 * Turns a per-item content-type function into an index-based one through items[index]; an
 * out-of-range index throws.
 */
package app.valbemex.tv.ui

class LivePhoneItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
