package app.valbemex.tv.ui

// Tipo de contenido por defecto: ninguno.
private class SearchPageDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all results share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
