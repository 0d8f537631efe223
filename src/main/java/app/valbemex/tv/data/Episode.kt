/*
 * Holds one series episode's id, season, number, title, extension and optional image.
 */
package app.valbemex.tv.data

data class Episode(
    val id: String,
    val season: Int,
    val number: Int,
    val title: String,
    val extension: String,
    val image: String?,
)
