/*
 * Resolves a live channel's playback source by delegating to the catalog's liveSource.
 */
package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.PlaybackSource

suspend fun playChannel(catalog: Catalog, channel: LiveChannel): PlaybackSource =
    catalog.liveSource(channel)
