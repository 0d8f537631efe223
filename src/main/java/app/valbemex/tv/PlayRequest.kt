/*
 * Immutable bundle describing one playback to start; only title and source are required, and every
 * other field has a default.
 */
package app.valbemex.tv

import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.PlaybackSource
import app.valbemex.tv.data.SavedItem

data class PlayRequest(
    val title: String,
    val source: PlaybackSource,
    val channels: List<LiveChannel>? = null,
    val index: Int = 0,
    val saved: SavedItem? = null,
    /** Start position (ms). */
    val startMs: Long = 0L,
    val listTitle: String? = null,
)
