package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.LiveChannel

/** Carrega os canais de TV ao vivo de uma categoria. */
suspend fun loadLiveChannels(catalog: Catalog, categoryId: String): List<LiveChannel> =
    catalog.liveChannels(categoryId)
