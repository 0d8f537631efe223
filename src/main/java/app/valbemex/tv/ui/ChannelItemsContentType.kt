/*
 * Maps a list index to the content type that the supplied function gives for the channel at that
 * index.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.LiveChannel

class ChannelItemsContentType(
    private val contentType: (LiveChannel) -> Any?,
    private val items: List<LiveChannel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
