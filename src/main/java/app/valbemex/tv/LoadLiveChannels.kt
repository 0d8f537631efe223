package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.LiveChannel

/** Carrega os canais ao vivo do catálogo ativo para o identificador dado. */
suspend fun loadLiveChannels(catalog: Catalog, section: String): List<LiveChannel> {
    // The section string is passed to the catalog as is. Failures propagate.
    return catalog.liveChannels(section)
}
