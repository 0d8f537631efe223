/*
 * Gives every row of the channel list a null content type.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.LiveChannel

internal class ChannelListPanelContentType(private val items: List<LiveChannel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
