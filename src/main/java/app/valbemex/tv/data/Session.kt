package app.valbemex.tv.data

/** Login aceito: o modo, o servidor ou provedor que aceitou e a credencial. */
data class Session(
    val mode: AccessMode,
    val providerId: String,
    val username: String,
    val password: String,
)
