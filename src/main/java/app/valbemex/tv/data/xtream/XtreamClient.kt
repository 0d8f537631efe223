package app.valbemex.tv.data.xtream

import org.json.JSONArray
import org.json.JSONObject

/** Objetos do array, ignorando posições que não são objetos. */
private fun JSONArray.objects(): List<JSONObject> =
    List(length()) { optJSONObject(it) }.filterNotNull()

/** Valor do campo como texto aparado, ou null se ausente, vazio ou "null". */
private fun JSONObject.str(key: String): String? {
    // Covers both a missing key and an explicit JSON null.
    if (isNull(key)) return null
    val value = optString(key).trim()
    // The literal "null" text counts as absent because some servers send it as a string.
    return value.takeIf { it.isNotEmpty() && it != "null" }
}
