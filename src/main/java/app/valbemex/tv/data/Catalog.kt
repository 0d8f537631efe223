package app.valbemex.tv.data

/**
 * Capa de acceso uniforme a las fuentes de contenido: categorías, listados,
 * detalles y enlaces de reproducción (`liveSource` / `vodSource` / `episodeSource`).
 */
interface Catalog {
    /**
     * Describes the account this catalog was opened with.
     */
    val account: AccountInfo

    suspend fun liveCategories(): List<Category>
    /**
     * An empty categoryId means no category filter.
     */
    suspend fun liveChannels(categoryId: String): List<LiveChannel>
    suspend fun vodCategories(): List<Category>
    suspend fun vodItems(categoryId: String): List<VodItem>
    /**
     * Details are fetched per item, separately from the listing.
     */
    suspend fun vodDetails(item: VodItem): VodDetails?
    suspend fun seriesCategories(): List<Category>
    suspend fun seriesItems(categoryId: String): List<SeriesItem>
    suspend fun episodes(series: SeriesItem): List<Episode>

    /** Enlace de reproducción resuelto. */
    suspend fun liveSource(channel: LiveChannel): PlaybackSource
    suspend fun vodSource(item: VodItem): PlaybackSource
    suspend fun episodeSource(episode: Episode): PlaybackSource

    /**
     * Guía EPG de un canal (si la fuente la soporta). Por defecto vacía.
     */
    suspend fun epg(channel: LiveChannel, limit: Int = 2): List<EpgEntry> = emptyList()

    /** Libera recursos. */
    fun close() {}
}
