/*
 * Holds the URLs for one playback and whether it is live.
 */
package app.valbemex.tv.data

data class PlaybackSource(val urls: List<String>, val live: Boolean)
