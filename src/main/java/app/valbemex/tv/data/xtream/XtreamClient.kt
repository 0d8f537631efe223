/*
 * Talks to an Xtream player_api.php endpoint over OkHttp and turns its loosely typed JSON into the
 * app's category, channel, VOD, series, episode and EPG models. Each API request goes through api,
 * which adds the username and password as query parameters on the normalized base URL. Playback
 * URLs instead embed the credentials as path segments. Parsing is lenient: items without an id are
 * dropped, missing names get numbered placeholders, and malformed JSON bodies give null or empty
 * results instead of parse exceptions.
 */
package app.valbemex.tv.data.xtream

import android.util.Base64

import app.valbemex.tv.data.Category
import app.valbemex.tv.data.EpgEntry
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.VodDetails
import app.valbemex.tv.data.VodItem
import app.valbemex.tv.data.getText

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONObject

/** Objetos do array, ignorando posições que não são objetos. */
private fun JSONArray.objects(): List<JSONObject> =
    List(length()) { optJSONObject(it) }.filterNotNull()

/** Valor do campo como texto aparado, ou null se ausente, vazio ou "null". */
private fun JSONObject.str(key: String): String? {
    // isNull is true both for a missing key and for JSON null, so neither reaches optString.
    if (isNull(key)) return null
    val value = optString(key).trim()
    // Also rejects the literal text "null", e.g. " null " trims to "null" and returns null.
    return value.takeIf { it.isNotEmpty() && it != "null" }
}

class XtreamClient(
    private val http: OkHttpClient,
    baseUrl: String,
    val username: String,
    val password: String,
) {
    // Normaliza: aceita host puro, com porta, ou colado a partir de get.php.
    val base: HttpUrl = normalizeBase(baseUrl)

    private suspend fun api(params: Map<String, String> = emptyMap()): String {
        val url = base.newBuilder()
            .addPathSegment("player_api.php")
            .addQueryParameter("username", username)
            .addQueryParameter("password", password)
            .apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        return getText(http, url)
    }

    suspend fun authenticate(): XtreamAuth? {
        val root = runCatching { JSONObject(api()) }.getOrNull() ?: return null
        val user = root.optJSONObject("user_info") ?: return null
        // auth must read "1" or "true" as text; any other value, including a missing key, counts
        // as rejected credentials.
        if (user.optString("auth") !in setOf("1", "true")) return null
        // A missing allowed_output_formats gives an empty list, which XtreamCatalog treats as no
        // restriction.
        val formats = user.optJSONArray("allowed_output_formats")?.let { arr ->
            buildList { for (i in 0 until arr.length()) add(arr.optString(i)) }
        } ?: emptyList()
        // A non-numeric exp_date or max_connections becomes null instead of failing
        // authentication.
        return XtreamAuth(
            user.str("status"),
            user.str("exp_date")?.toLongOrNull(),
            user.str("max_connections")?.toIntOrNull(),
            formats,
        )
    }

    suspend fun liveCategories() = categories("get_live_categories")
    suspend fun vodCategories() = categories("get_vod_categories")
    suspend fun seriesCategories() = categories("get_series_categories")

    private suspend fun categories(action: String): List<Category> =
        array(api(mapOf("action" to action))).objects().mapNotNull { o ->
            val id = o.str("category_id") ?: return@mapNotNull null
            Category(id, o.str("category_name") ?: "Sem nome")
        }

    /**
     * An empty categoryId leaves out category_id (see cat), so the request is not filtered by
     * category.
     */
    suspend fun liveStreams(categoryId: String) =
        array(api(mapOf("action" to "get_live_streams").cat(categoryId))).objects().mapNotNull { o ->
            val id = o.str("stream_id") ?: return@mapNotNull null
            LiveChannel(
                id,
                o.str("name") ?: "Canal $id",
                o.str("stream_icon"),
                o.str("num")?.toIntOrNull(),
            )
        }

    suspend fun vodStreams(categoryId: String) =
        array(api(mapOf("action" to "get_vod_streams").cat(categoryId))).objects().mapNotNull { o ->
            val id = o.str("stream_id") ?: return@mapNotNull null
            // The extension defaults to mp4 because movieUrl needs one for the file name, e.g. id
            // 7 gives 7.mp4.
            VodItem(
                id,
                o.str("name") ?: "Filme $id",
                o.str("stream_icon"),
                o.str("rating"),
                o.str("container_extension") ?: "mp4",
                o.str("added")?.toLongOrNull(),
            )
        }

    suspend fun vodInfo(id: String): VodDetails? {
        val info = runCatching {
            JSONObject(api(mapOf("action" to "get_vod_info", "vod_id" to id)))
                .optJSONObject("info")
        }.getOrNull() ?: return null
        // Fields try alternate keys, such as plot then description and cast then actors. The year
        // keeps the first four characters, e.g. "2019-05-01" gives "2019". The image prefers the
        // first backdrop_path array entry, then a backdrop_path string, each only if it starts
        // with http, and then cover_big or movie_image.
        return VodDetails(
            info.str("plot") ?: info.str("description"),
            info.str("genre"),
            info.str("cast") ?: info.str("actors"),
            info.str("director"),
            (info.str("releasedate") ?: info.str("release_date"))?.take(4),
            info.str("duration"),
            info.optJSONArray("backdrop_path")?.optString(0)?.takeIf { it.startsWith("http") }
                ?: info.str("backdrop_path")?.takeIf { it.startsWith("http") }
                ?: info.str("cover_big")
                ?: info.str("movie_image"),
        )
    }

    suspend fun series(categoryId: String) =
        array(api(mapOf("action" to "get_series").cat(categoryId))).objects().mapNotNull { o ->
            val id = o.str("series_id") ?: return@mapNotNull null
            SeriesItem(
                id,
                o.str("name") ?: "Série $id",
                o.str("cover"),
                o.str("plot"),
                o.str("rating"),
                o.str("last_modified")?.toLongOrNull(),
            )
        }

    suspend fun seriesEpisodes(id: String): List<Episode> {
        val info = runCatching {
            JSONObject(api(mapOf("action" to "get_series_info", "series_id" to id)))
        }.getOrNull() ?: return emptyList()
        val episodesRoot = info.opt("episodes") ?: return emptyList()
        val buckets = mutableListOf<Pair<Int, JSONArray>>()
        // episodes may be an object keyed by season or an array of season arrays; any other type
        // yields no episodes.
        when (episodesRoot) {
            is JSONObject -> episodesRoot.keys().asSequence().forEach { key ->
                val arr = episodesRoot.optJSONArray(key) ?: return@forEach
                // Non-numeric season keys fall under season 0.
                buckets += (key.toIntOrNull() ?: 0) to arr
            }
            is JSONArray -> for (i in 0 until episodesRoot.length()) {
                // In the array form, seasons are numbered from 1 by position, and a non-array slot
                // becomes an empty season.
                buckets += (i + 1) to (episodesRoot.optJSONArray(i) ?: JSONArray())
            }
            else -> return emptyList()
        }
        // The final sort by season, then number, makes the result independent of JSON key order.
        return buckets.flatMap { (season, arr) ->
            arr.objects().mapNotNull { o ->
                val epId = o.str("id") ?: return@mapNotNull null
                val number = o.str("episode_num")?.toIntOrNull() ?: 0
                // An episode's own season field overrides its bucket's season. A missing
                // episode_num becomes 0, giving the title "Episódio 0".
                Episode(
                    epId,
                    o.str("season")?.toIntOrNull() ?: season,
                    number,
                    o.str("title") ?: "Episódio $number",
                    o.str("container_extension") ?: "mp4",
                    o.optJSONObject("info")?.str("movie_image"),
                )
            }
        }.sortedWith(compareBy({ it.season }, { it.number }))
    }

    suspend fun shortEpg(streamId: String, limit: Int = 2): List<EpgEntry> {
        val root = runCatching {
            JSONObject(api(mapOf("action" to "get_short_epg", "stream_id" to streamId, "limit" to "$limit")))
        }.getOrNull() ?: return emptyList()
        val listings = root.optJSONArray("epg_listings") ?: return emptyList()
        // Entries without numeric start and stop timestamps are dropped. A missing title becomes
        // "", and a blank decoded description becomes null.
        return listings.objects().mapNotNull { o ->
            val start = o.str("start_timestamp")?.toLongOrNull() ?: return@mapNotNull null
            val stop = o.str("stop_timestamp")?.toLongOrNull() ?: return@mapNotNull null
            EpgEntry(
                decode64(o.str("title")) ?: "",
                start,
                stop,
                decode64(o.str("description"))?.trim()?.ifEmpty { null },
            )
        }
    }

    fun liveUrl(streamId: String, ext: String) = mediaUrl("live", "$streamId.$ext")
    fun movieUrl(item: VodItem) = mediaUrl("movie", "${item.id}.${item.extension}")
    fun episodeUrl(ep: Episode) = mediaUrl("series", "${ep.id}.${ep.extension}")

    private fun mediaUrl(kind: String, file: String): String =
        base.newBuilder().addPathSegment(kind).addPathSegment(username).addPathSegment(password)
            .addPathSegment(file).build().toString()

    private fun Map<String, String>.cat(categoryId: String) =
        if (categoryId.isEmpty()) this else this + ("category_id" to categoryId)

    companion object {
        fun normalizeBase(raw: String): HttpUrl {
            var s = raw.trim().trimEnd('/')
            if (!s.startsWith("http://", true) && !s.startsWith("https://", true)) s = "http://$s"
            s = s.substringBefore("/get.php").substringBefore("/player_api.php")
            return "$s/".toHttpUrl()
        }

        // Resposta inválida vira lista vazia.
        private fun array(text: String): JSONArray =
            runCatching { JSONArray(text) }.getOrElse { JSONArray() }

        // Se não for Base64 válido, devolve o texto original.
        private fun decode64(s: String?): String? = s?.let {
            // If decoding throws, the input string is returned unchanged.
            runCatching { String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8) }.getOrDefault(it)
        }
    }
}
