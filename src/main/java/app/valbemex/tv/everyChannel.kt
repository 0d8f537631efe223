package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.LiveChannel

/**
 * Full live-channel catalogue: every channel, no category filter (empty id).
 */
suspend fun everyChannel(cat: Catalog): List<LiveChannel> = cat.liveChannels("")
