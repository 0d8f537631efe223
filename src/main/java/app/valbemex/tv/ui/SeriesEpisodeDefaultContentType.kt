package app.valbemex.tv.ui

// Default content type of the episode list: no content type for any item.
object SeriesEpisodeDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all episodes share one content type and their compositions
     * can be reused across rows.
     */
    override fun invoke(item: Any?): Any? = null
}
