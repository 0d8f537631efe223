package app.valbemex.tv.ui

// Maps a list index to the stable key of the item at that index.
class SportsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) {
    /**
     * Throws if i is outside items, so items must match the list being shown.
     */
    fun invoke(i: Int): Any {
        return key(items[i])
    }
}
