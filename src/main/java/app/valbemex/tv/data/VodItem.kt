package app.valbemex.tv.data

/** Filme da lista de VOD; rating é o texto cru do servidor e added, segundos de epoch. */
data class VodItem(
    val id: String,
    val name: String,
    val poster: String?,
    val rating: String?,
    val extension: String,
    val added: Long?,
)
