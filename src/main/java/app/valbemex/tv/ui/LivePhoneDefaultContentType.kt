/*
 * Content-type lambda that maps every item to null, so all items share one type.
 */
package app.valbemex.tv.ui

object LivePhoneDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
