/*
 * A content-type function that ignores its argument and always returns null.
 */
package app.valbemex.tv.ui

object MovieNoContentType : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
