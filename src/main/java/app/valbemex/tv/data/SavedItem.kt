package app.valbemex.tv.data

import org.json.JSONObject

/**
 * Item guardado na Minha Lista ou no histórico, com o que é preciso para reabri-lo. key é
 * "<KIND>:<id>"; number é o do episódio ou o do canal; posições em ms.
 */
data class SavedItem(
    val kind: ItemKind,
    val id: String,
    val title: String,
    val image: String?,
    val seriesId: String? = null,
    val seriesTitle: String? = null,
    val season: Int? = null,
    val number: Int? = null,
    val extension: String? = null,
    val rating: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val savedAt: Long = 0L,
) {
    val key: String get() = "$kind:$id"

    /** Posição sobre a duração, de 0 a 1; sem duração conhecida, 0. */
    val progress: Float
        get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f

    fun asVod() = VodItem(id, title, image, rating, extension ?: "mp4", null)
    fun asSeries() = SeriesItem(id, title, image, null, rating, null)
    fun asChannel() = LiveChannel(id, title, image, number)
    fun asEpisode() = Episode(id, season ?: 0, number ?: 0, title, extension ?: "mp4", image)

    fun toJson(): JSONObject = JSONObject()
        .put("kind", kind.name).put("id", id).put("title", title).put("image", image)
        .put("seriesId", seriesId).put("seriesTitle", seriesTitle).put("season", season)
        .put("number", number).put("extension", extension).put("rating", rating)
        .put("positionMs", positionMs).put("durationMs", durationMs).put("savedAt", savedAt)

    companion object {
        fun of(ch: LiveChannel) = SavedItem(ItemKind.LIVE, ch.id, ch.name, ch.icon, number = ch.number)
        fun of(item: VodItem) =
            SavedItem(ItemKind.MOVIE, item.id, item.name, item.poster, extension = item.extension, rating = item.rating)
        fun of(item: SeriesItem) = SavedItem(ItemKind.SERIES, item.id, item.name, item.cover, rating = item.rating)
        fun of(series: SeriesItem, ep: Episode) = SavedItem(
            ItemKind.EPISODE, ep.id, ep.title, ep.image ?: series.cover, series.id, series.name,
            ep.season, ep.number, ep.extension,
        )

        /** null quando falta o tipo, o id ou o título. */
        fun from(o: JSONObject): SavedItem? {
            val kind = ItemKind.entries.firstOrNull { it.name == o.optString("kind") } ?: return null
            val id = o.text("id") ?: return null
            return SavedItem(
                kind, id, o.text("title") ?: return null, o.text("image"),
                o.text("seriesId"), o.text("seriesTitle"), o.int("season"), o.int("number"),
                o.text("extension"), o.text("rating"),
                o.optLong("positionMs"), o.optLong("durationMs"), o.optLong("savedAt"),
            )
        }

        private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key)
        private fun JSONObject.int(key: String): Int? = if (isNull(key)) null else optInt(key)
    }
}
