/*
 * Logs a user into a P2P provider's Xtream server. The base URL comes from the config's "url"
 * param, an XtreamClient authenticates the given credentials, and a successful login yields an
 * XtreamCatalog tagged P2P.
 */
package app.valbemex.tv.data.p2p

import app.valbemex.tv.data.AccessMode
import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.P2PProviderConfig
import app.valbemex.tv.data.xtream.XtreamCatalog
import app.valbemex.tv.data.xtream.XtreamClient
import okhttp3.OkHttpClient

/** Provedor P2P sobre a API Xtream do marketplace (params: {"url": base}). */
internal class XtreamP2PProvider(
    private val http: OkHttpClient,
    config: P2PProviderConfig,
) : P2PProvider {

    override val id: String = config.id
    private val url: String = config.params.optString("url").trim()

    override suspend fun login(username: String, password: String): Catalog? {
        // A blank url fails login without any network call.
        if (url.isEmpty()) return null
        val client = XtreamClient(http, url, username, password)
        val auth = client.authenticate() ?: return null
        return XtreamCatalog(client, auth, AccessMode.P2P)
    }
}
