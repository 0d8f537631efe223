package app.valbemex.tv.ui

// All items share the same (unspecified) content type.
object SportsContentType {
    /**
     * Returning null for every item puts all items in one shared reuse pool.
     */
    fun invoke(it: Any?): Any? {
        return null
    }
}
