/*
 * Turns a per-episode key function into an index-based key lookup over the items.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.Episode

class SeriesEpisodeItemKey(private val key: (Episode) -> Any, private val items: List<Episode>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
