/*
 * Maps a list index to the key that the supplied function derives from the channel at that index.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.LiveChannel

class ChannelItemsKey(
    private val key: (LiveChannel) -> Any,
    private val items: List<LiveChannel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
