package app.valbemex.tv.data.p2p

import app.valbemex.tv.data.P2PProviderConfig
import okhttp3.OkHttpClient

/**
 * Registro de tipos de marketplace. Mapeia o `type` da configuração (atualmente só
 * "xtream") para a fábrica correspondente.
 */
class P2PRegistry(http: OkHttpClient) {

    /**
     * Keys are compared exactly, so the type must match case and spelling.
     */
    private val factories = mutableMapOf<String, P2PProviderFactory>()

    init {
        // Built in so that configurations of type "xtream" resolve without extra setup.
        register("xtream") { cfg -> XtreamP2PProvider(http, cfg) }
    }

    fun register(type: String, factory: P2PProviderFactory) {
        // Registering an existing type replaces its factory, so a later call can override the
        // built-in "xtream" one.
        factories[type] = factory
    }

    /** Instancia os provedores descritos na configuração, ignorando tipos desconhecidos. */
    fun build(configs: List<P2PProviderConfig>): List<P2PProvider> =
        configs.mapNotNull { factories[it.type]?.create(it) }
}
