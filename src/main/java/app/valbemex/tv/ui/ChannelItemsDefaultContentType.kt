/*
 * Content type function that gives every channel the same type, null.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.LiveChannel

object ChannelItemsDefaultContentType : (LiveChannel) -> Any? {
    override fun invoke(item: LiveChannel): Any? = null
}
