package app.valbemex.tv.data

import org.json.JSONObject

/** Entrada "p2p" da configuração; params é o objeto inteiro, lido por cada provedor. */
data class P2PProviderConfig(val id: String, val type: String, val params: JSONObject)
