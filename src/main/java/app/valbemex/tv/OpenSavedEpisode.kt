package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.PlaybackSource

/**
 * Resolve o [PlaybackSource] de um episódio salvo via `Catalog.episodeSource`.
 *
 * @param catalog Catálogo da sessão.
 * @param episode O episódio salvo a reproduzir.
 * @return A fonte de reprodução do episódio.
 */
suspend fun openSavedEpisode(catalog: Catalog, episode: Episode): PlaybackSource =
    catalog.episodeSource(episode)
