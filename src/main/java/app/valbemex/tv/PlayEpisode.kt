/*
 * Resolves an episode's playback source by delegating to the catalog's episodeSource.
 */
package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.PlaybackSource

suspend fun playEpisode(catalog: Catalog, episode: Episode): PlaybackSource =
    catalog.episodeSource(episode)
