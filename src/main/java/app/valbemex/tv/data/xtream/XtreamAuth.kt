package app.valbemex.tv.data.xtream

/** Dados da conta devolvidos pela autenticação Xtream. */
data class XtreamAuth(
    val status: String?,
    val expiresAt: Long?,
    val maxConnections: Int?,
    val formats: List<String>,
)
