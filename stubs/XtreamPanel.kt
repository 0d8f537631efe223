// Stand-in for an IPTV provider's Xtream Codes panel (player_api.php and the media paths), serving
// the catalogue of stubs/data/panel.json. Accounts are checked, lists filtered by category, EPG
// times laid around the current time. The media paths serve a minute of silent MPEG audio that a
// player can read, unless the channel is marked "offline" in the data.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.util.Base64
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

object XtreamPanel {
    private val catalog by lazy { JSONObject(File(Stubs.data, "panel.json").readText()) }

    /** 1,667 MPEG-2 Layer III frames (8 kbps, 16 kHz, mono): a 4-byte header and zeros, 36 ms each. */
    private val silence = ByteArray(1_667 * 36).also { b ->
        for (at in b.indices step 36) byteArrayOf(0xFF.toByte(), 0xF3.toByte(), 0x18, 0xC4.toByte()).copyInto(b, at)
    }

    /** Set by tests: the series or channel whose info or guide answers 1.5 s late, as on a slow network. */
    @Volatile var slowId: String? = null

    fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        when {
            path == "/player_api.php" -> api(ex, Stubs.params(ex))
            path.startsWith("/img/") -> Stubs.reply(ex, 200, "image/png", File(Stubs.data, "icon.png").readBytes())
            else -> media(ex, path.trim('/').split('/'))
        }
    }

    private fun account(user: String?, pass: String?): JSONObject? =
        catalog.getJSONArray("accounts").objects().firstOrNull {
            it.getString("username") == user && it.getString("password") == pass
        }

    private fun api(ex: HttpExchange, p: Map<String, String>) {
        val acc = account(p["username"], p["password"])
            ?: return Stubs.reply(ex, 200, "application/json", JSONObject().put("user_info", JSONObject().put("auth", 0)).toString())
        if (slowId != null && slowId in listOf(p["series_id"], p["stream_id"])) Thread.sleep(1_500)
        val body: Any = when (val action = p["action"]) {
            null -> JSONObject().put("user_info", userInfo(acc))
                .put("server_info", JSONObject().put("url", "127.0.0.1").put("port", Stubs.PANEL_PORT.toString()))
            "get_live_categories" -> categories("live")
            "get_vod_categories" -> categories("vod")
            "get_series_categories" -> categories("series")
            "get_live_streams" -> filtered("live", p["category_id"]) { o, i ->
                o.put("num", i + 1).put("stream_type", "live")
                    .put("stream_icon", "http://127.0.0.1:${Stubs.PANEL_PORT}/img/${o.get("stream_id")}.png")
            }
            "get_vod_streams" -> filtered("vod", p["category_id"]) { o, i ->
                o.put("num", i + 1).put("stream_type", "movie")
                    .put("stream_icon", "http://127.0.0.1:${Stubs.PANEL_PORT}/img/${o.get("stream_id")}.png")
            }
            "get_series" -> filtered("series", p["category_id"]) { o, _ ->
                o.put("cover", "http://127.0.0.1:${Stubs.PANEL_PORT}/img/${o.get("series_id")}.png").remove("seasons")
            }
            "get_vod_info" -> vodInfo(p["vod_id"])
            "get_series_info" -> seriesInfo(p["series_id"])
            "get_short_epg" -> shortEpg(p["stream_id"], p["limit"]?.toIntOrNull() ?: 4)
            else -> return Stubs.reply(ex, 400, "text/plain", "unknown action $action")
        }
        Stubs.reply(ex, 200, "application/json", body.toString())
    }

    private fun userInfo(acc: JSONObject): JSONObject {
        // A real panel keeps a fixed expiry date; here it is recomputed from the current time at
        // every request, so a stub account never expires.
        val exp = System.currentTimeMillis() / 1000 + acc.getLong("expiresInDays") * 86_400
        return JSONObject().put("username", acc.getString("username")).put("auth", 1)
            .put("status", acc.getString("status")).put("exp_date", exp.toString())
            .put("max_connections", acc.getInt("maxConnections").toString())
            .put("allowed_output_formats", acc.getJSONArray("formats"))
    }

    private fun categories(kind: String) = JSONArray().apply {
        catalog.getJSONObject(kind).getJSONArray("categories").objects().forEach {
            put(JSONObject().put("category_id", it.getString("id")).put("category_name", it.getString("name")).put("parent_id", 0))
        }
    }

    /** Items of one kind, all of them without a category id; each is a fresh copy. */
    private fun filtered(kind: String, categoryId: String?, shape: (JSONObject, Int) -> Unit) = JSONArray().apply {
        catalog.getJSONObject(kind).getJSONArray("items").objects()
            .filter { categoryId.isNullOrEmpty() || it.getString("category_id") == categoryId }
            .forEachIndexed { i, o -> put(JSONObject(o.toString()).also { c -> shape(c, i) }) }
    }

    private fun item(kind: String, key: String, id: String?) =
        catalog.getJSONObject(kind).getJSONArray("items").objects().firstOrNull { it.get(key).toString() == id }

    private fun vodInfo(id: String?): JSONObject {
        val movie = item("vod", "stream_id", id) ?: return JSONObject().put("info", JSONArray())
        val info = JSONObject(movie.getJSONObject("info").toString())
            .put("backdrop_path", JSONArray().put("http://127.0.0.1:${Stubs.PANEL_PORT}/img/backdrop-$id.png"))
        return JSONObject().put("info", info).put("movie_data", JSONObject().put("stream_id", movie.get("stream_id")).put("name", movie.getString("name")))
    }

    /** Episodes grouped by season number, as most panels send them. */
    private fun seriesInfo(id: String?): JSONObject {
        val show = item("series", "series_id", id) ?: return JSONObject().put("episodes", JSONArray())
        val episodes = JSONObject()
        show.getJSONArray("seasons").objects().forEach { season ->
            val n = season.getInt("season")
            episodes.put(n.toString(), JSONArray().apply {
                season.getJSONArray("episodes").objects().forEachIndexed { i, e ->
                    put(JSONObject().put("id", e.getString("id")).put("episode_num", i + 1).put("season", n)
                        .put("title", e.getString("title")).put("container_extension", "mp4")
                        .put("info", JSONObject().put("movie_image", "http://127.0.0.1:${Stubs.PANEL_PORT}/img/${e.getString("id")}.png")))
                }
            })
        }
        return JSONObject().put("info", JSONObject().put("name", show.getString("name"))).put("episodes", episodes)
    }

    /** The channel's programmes that have not ended, from now on, at most [limit]. */
    private fun shortEpg(streamId: String?, limit: Int): JSONObject {
        val now = System.currentTimeMillis() / 1000
        val listings = JSONArray()
        val channel = item("live", "stream_id", streamId)
        channel?.optJSONArray("epg")?.objects()?.map { e ->
            val start = startOf(e, now)
            Triple(e, start, start + e.getLong("minutes") * 60)
        }?.filter { it.third > now }?.sortedBy { it.second }?.take(limit)?.forEach { (e, start, stop) ->
            listings.put(JSONObject().put("id", "$streamId-$start").put("epg_id", streamId)
                .put("title", b64(e.getString("title"))).put("description", b64(e.optString("description")))
                .put("start_timestamp", start.toString()).put("stop_timestamp", stop.toString()))
        }
        return JSONObject().put("epg_listings", listings)
    }

    /** "fromNowMin" places a programme relative to now; "day" and "at" (HH:mm) on a later day. */
    private fun startOf(e: JSONObject, now: Long): Long {
        if (e.has("fromNowMin")) return now / 60 * 60 + e.getLong("fromNowMin") * 60
        val (h, m) = e.getString("at").split(':').map { it.toInt() }
        return Calendar.getInstance().apply {
            timeInMillis = now * 1000
            add(Calendar.DAY_OF_MONTH, e.getInt("day"))
            set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis / 1000
    }

    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    /** /live|movie|series/<user>/<password>/<id>.<ext>: the account must exist and the id be listed (and on air). */
    private fun media(ex: HttpExchange, parts: List<String>) {
        if (parts.size != 4 || account(parts[1], parts[2]) == null) return Stubs.reply(ex, 403, "text/plain", "forbidden")
        val id = parts[3].substringBefore('.')
        val known = when (parts[0]) {
            "live" -> item("live", "stream_id", id)?.takeUnless { it.optBoolean("offline") } != null
            "movie" -> item("vod", "stream_id", id) != null
            "series" -> catalog.getJSONObject("series").getJSONArray("items").objects().any { s ->
                s.getJSONArray("seasons").objects().any { se -> se.getJSONArray("episodes").objects().any { it.getString("id") == id } }
            }
            else -> false
        }
        if (!known) return Stubs.reply(ex, 404, "text/plain", "not found")
        // A real panel streams the channel, film or episode itself in the format the extension
        // asks for; here every id that passes the checks gets the same minute of silent MPEG
        // audio, whatever its kind or extension.
        Stubs.reply(ex, 200, "audio/mpeg", silence)
    }
}

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }
