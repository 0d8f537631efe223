package app.valbemex.tv.data

/** Código de pareamento mostrado na TV; url é a página que o celular abre. */
data class PairTicket(val code: String, val token: String, val url: String, val expiresInSec: Int)
