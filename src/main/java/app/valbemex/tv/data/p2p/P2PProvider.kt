package app.valbemex.tv.data.p2p

import app.valbemex.tv.data.Catalog

/**
 * Contrato de um provedor P2P (marketplace). Devolve um [Catalog] já autenticado
 * contra o servidor permitido pelo marketplace, ou `null` se a credencial for
 * inválida. É nesse catálogo que o usuário vê categorias, canais e filmes.
 *
 * Para conectar um marketplace novo: implemente esta interface com o formato de
 * API dele e registre a fábrica em [P2PRegistry].
 */
interface P2PProvider {
    /**
     * Copied from the provider's configuration entry.
     */
    val id: String

    /**
     * Returns null both when the credential is rejected and when the provider cannot attempt a
     * login, such as a missing server URL.
     */
    suspend fun login(username: String, password: String): Catalog?
}
