package app.valbemex.tv.data

/** Detalhes de um filme, pedidos à parte da listagem. */
data class VodDetails(
    val plot: String?,
    val genre: String?,
    val cast: String?,
    val director: String?,
    val year: String?,
    val duration: String?,
    val backdrop: String?,
)
