package app.valbemex.tv.ui

// Tipo de contenido por defecto: ninguno.
private class EventRowDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
