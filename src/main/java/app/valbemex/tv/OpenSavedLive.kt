package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.PlaybackSource

/**
 * Resolve o [PlaybackSource] de um canal salvo via `Catalog.liveSource`.
 *
 * @param catalog Catálogo da sessão.
 * @param channel O canal salvo a reproduzir.
 * @return A fonte de reprodução do canal.
 */
suspend fun openSavedLive(catalog: Catalog, channel: LiveChannel): PlaybackSource =
    catalog.liveSource(channel)
