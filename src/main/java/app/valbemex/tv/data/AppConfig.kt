package app.valbemex.tv.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Configuración remota (P2P + IPTV) leída de un único JSON.
 *
 * Formato esperado (todos los campos opcionales):
 * ```
 * {
 *   "iptv": [ {"id":"server1","url":"http://host:port"}, ... ],
 *   "p2p":  [ {"id":"...","type":"...", ...}, ... ],
 *   "userAgent": "...",
 *   "message": "Aviso opcional para el usuario",
 *   "minVersionCode": 2,
 *   "updateUrl": "...",
 *   "pairBase": "...",
 *   "latestVersionCode": 3,
 *   "apkUrl": "...",
 *   "updateNotes": "..."
 * }
 * ```
 */
data class AppConfig(
    val iptv: List<IptvServer>,
    val p2p: List<P2PProviderConfig>,
    val userAgent: String?,
    val message: String?,
    val minVersionCode: Int,
    val updateUrl: String?,
    val pairBase: String?,
    /** Última versión publicada (versionCode). */
    val latestVersionCode: Int = 0,
    /** URL directa del APK más reciente. */
    val apkUrl: String? = null,
    /** Notas de la versión nueva. */
    val updateNotes: String? = null,
) {
    companion object {
        fun parse(text: String): AppConfig {
            val o = JSONObject(text)
            // Entries without a url are dropped; a blank id falls back to the url itself.
            val iptv = o.optJSONArray("iptv").objects().mapNotNull { item ->
                val url = item.optString("url").trim()
                if (url.isEmpty()) null
                else IptvServer(item.optString("id").ifBlank { url }, url)
            }
            // Entries without a type are dropped; the whole JSON object is kept so each provider
            // can read its own extra fields.
            val p2p = o.optJSONArray("p2p").objects().mapNotNull { item ->
                val type = item.optString("type").trim()
                if (type.isEmpty()) null
                else P2PProviderConfig(
                    item.optString("id").ifBlank { type },
                    type,
                    item,
                )
            }
            return AppConfig(
                iptv = iptv,
                p2p = p2p,
                userAgent = o.text("userAgent"),
                message = o.text("message"),
                minVersionCode = o.optInt("minVersionCode", 0),
                updateUrl = o.text("updateUrl"),
                pairBase = o.text("pairBase")?.trimEnd('/'),
                latestVersionCode = o.optInt("latestVersionCode", 0),
                apkUrl = o.text("apkUrl"),
                updateNotes = o.text("updateNotes"),
            )
        }
    }
}

/**
 * A missing array yields an empty list; non-object elements are skipped.
 */
private fun JSONArray?.objects(): List<JSONObject> {
    if (this == null) return emptyList()
    return (0 until length()).map { optJSONObject(it) }.filterNotNull()
}

/** Devuelve null si el campo no existe, es JSON null o está vacío. */
private fun JSONObject.text(key: String): String? {
    // Checked first because optString would turn JSON null into the text "null".
    if (isNull(key)) return null
    val v = optString(key).trim()
    return v.ifEmpty { null }
}
