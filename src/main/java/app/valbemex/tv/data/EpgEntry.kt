package app.valbemex.tv.data

/** Item da grade (EPG) de um canal. */
data class EpgEntry(val title: String, val start: Long, val end: Long, val description: String? = null)
