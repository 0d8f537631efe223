package app.valbemex.tv.ui

/**
 * Stateless, so one shared object serves every caller; it ignores its argument and always yields
 * null.
 */
object ChannelPageDefaultContentType : (Any?) -> Nothing? {

    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
