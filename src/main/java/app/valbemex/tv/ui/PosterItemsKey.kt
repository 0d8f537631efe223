/*
 * Maps a grid index to the key that the supplied function derives from that poster item.
 */
package app.valbemex.tv.ui

class PosterItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
