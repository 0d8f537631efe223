package app.valbemex.tv.data.p2p

import app.valbemex.tv.data.P2PProviderConfig

/** Constrói um [P2PProvider] a partir da sua configuração. */
fun interface P2PProviderFactory {
    /**
     * Called once per configuration entry whose type maps to this factory.
     */
    fun create(config: P2PProviderConfig): P2PProvider
}
