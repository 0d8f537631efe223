/*
 * Adapts an XtreamClient to the Catalog interface. Listing and detail calls pass straight through
 * to client methods, and playback sources are built from the client's URL helpers. Account info
 * and the live format order are fixed once, from the XtreamAuth given at construction.
 */
package app.valbemex.tv.data.xtream

import app.valbemex.tv.data.AccessMode
import app.valbemex.tv.data.AccountInfo
import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.EpgEntry
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.PlaybackSource
import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.VodDetails
import app.valbemex.tv.data.VodItem

/**
 * Implementação de [Catalog] sobre a API Xtream. O `mode` recebido fica registrado
 * em `account.mode`.
 */
class XtreamCatalog(
    private val client: XtreamClient,
    auth: XtreamAuth,
    mode: AccessMode,
) : Catalog {

    override val account = AccountInfo(
        mode = mode,
        username = client.username,
        status = auth.status,
        expiresAt = auth.expiresAt,
        maxConnections = auth.maxConnections,
    )

    // Ordem de tentativa do live: m3u8 e depois ts, restritos aos formatos que o
    // servidor declarou; sem declaração, ambos; sem nenhum em comum, só .ts.
    private val liveFormats = auth.formats
        .map { it.lowercase() }
        .let { declared ->
            val ordered = listOf("m3u8", "ts").filter { declared.isEmpty() || it in declared }
            // Example: declared ["TS", "rtmp"] lowercases and keeps only ["ts"]. Declared ["rtmp"]
            // has nothing in common and falls back to ["ts"]. An empty list gives ["m3u8", "ts"].
            if (ordered.isEmpty()) listOf("ts") else ordered
        }

    override suspend fun liveCategories() = client.liveCategories()

    override suspend fun liveChannels(categoryId: String) = client.liveStreams(categoryId)

    override suspend fun epg(channel: LiveChannel, limit: Int) = client.shortEpg(channel.id, limit)

    /**
     * One candidate URL per liveFormats entry, in that order, e.g. .../live/user/pass/42.m3u8 then
     * .../42.ts.
     */
    override suspend fun liveSource(channel: LiveChannel): PlaybackSource =
        PlaybackSource(
            urls = liveFormats.map { client.liveUrl(channel.id, it) },
            live = true,
        )

    override suspend fun vodCategories() = client.vodCategories()

    override suspend fun vodItems(categoryId: String) = client.vodStreams(categoryId)

    override suspend fun vodDetails(item: VodItem) = client.vodInfo(item.id)

    /**
     * VOD and episode sources get a single URL whose extension comes from the item's own container
     * extension, not from liveFormats.
     */
    override suspend fun vodSource(item: VodItem): PlaybackSource =
        PlaybackSource(urls = listOf(client.movieUrl(item)), live = false)

    override suspend fun seriesCategories() = client.seriesCategories()

    override suspend fun seriesItems(categoryId: String) = client.series(categoryId)

    override suspend fun episodes(series: SeriesItem) = client.seriesEpisodes(series.id)

    override suspend fun episodeSource(episode: Episode): PlaybackSource =
        PlaybackSource(urls = listOf(client.episodeUrl(episode)), live = false)
}
