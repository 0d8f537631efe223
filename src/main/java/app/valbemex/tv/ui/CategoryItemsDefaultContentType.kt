/*
 * Content type function that gives every category the same type, null.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.Category

object CategoryItemsDefaultContentType : (Category) -> Any? {
    override fun invoke(item: Category): Any? = null
}
