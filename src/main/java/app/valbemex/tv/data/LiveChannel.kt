/*
 * Describes a live channel by id and name; icon and number may be null.
 */
package app.valbemex.tv.data

data class LiveChannel(
    val id: String,
    val name: String,
    val icon: String?,
    val number: Int?,
)
