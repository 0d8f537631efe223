/*
 * Holds one broadcast of a sport on a live channel, with start and end values.
 */
package app.valbemex.tv.data

data class SportEvent(
    val title: String,
    val channel: LiveChannel,
    val start: Long,
    val end: Long,
    val sport: Sport
)
