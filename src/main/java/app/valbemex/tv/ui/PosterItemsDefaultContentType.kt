/*
 * Content type function that gives every poster item the same type, null.
 */
package app.valbemex.tv.ui

object PosterItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
