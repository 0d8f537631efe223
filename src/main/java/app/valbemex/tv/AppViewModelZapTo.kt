/*
 * Suspends while the catalogue resolves a live channel into its playback source.
 */
package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.PlaybackSource

suspend fun zapTo(catalog: Catalog, channel: LiveChannel): PlaybackSource =
    catalog.liveSource(channel)
