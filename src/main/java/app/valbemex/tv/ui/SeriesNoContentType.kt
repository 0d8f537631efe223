/*
 * A content-type function that ignores its argument and always returns null.
 */
package app.valbemex.tv.ui

object SeriesNoContentType : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
