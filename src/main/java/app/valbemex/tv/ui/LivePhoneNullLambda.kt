package app.valbemex.tv.ui

/**
 * Returns null for any item, so every item gets no content type.
 */
object LivePhoneNullLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
