/*
 * Turns an index into a list key by calling key with the index and its channel.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.LiveChannel

internal class ChannelListPanelKey(private val key: (index: Int, LiveChannel) -> Any, private val items: List<LiveChannel>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
