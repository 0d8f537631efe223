package app.valbemex.tv.data

/** Série da lista; added é a última modificação, em segundos de epoch. */
data class SeriesItem(
    val id: String,
    val name: String,
    val cover: String?,
    val plot: String?,
    val rating: String?,
    val added: Long?,
)
