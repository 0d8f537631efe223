/*
 * Runs device pairing against the server at base, where both calls go through post, which sends a
 * JSON body and parses the JSON reply. start gets a PairTicket, and poll sends that ticket's code
 * and token back and maps the reply to a PairStatus.
 */
package app.valbemex.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PairingClient(private val http: OkHttpClient, private val base: String) {
    private val json = "application/json; charset=utf-8".toMediaType()

    private suspend fun post(path: String, body: JSONObject) = http.newCall(
        Request.Builder().url("$base$path".toHttpUrl()).post(body.toString().toRequestBody(json)).build()
    ).await().use { r ->
        if (!r.isSuccessful) throw HttpStatusException(r.code)
        // The body is read on the IO dispatcher, and a missing body becomes an empty string.
        JSONObject(withContext(Dispatchers.IO) { r.body?.string() } ?: "")
    }

    suspend fun start(): PairTicket {
        val j = post("/api/app/pair/new", JSONObject())
        // expiresIn falls back to 300 when absent, while getString throws if code, token or url is
        // missing.
        return PairTicket(j.getString("code"), j.getString("token"), j.getString("url"), j.optInt("expiresIn", 300))
    }

    suspend fun poll(ticket: PairTicket): PairStatus = post(
        "/api/app/pair/poll",
        JSONObject().put("code", ticket.code).put("token", ticket.token)
    ).let { j ->
        when (j.optString("status")) {
            "ready" -> PairStatus.Ready(j.optString("username"), j.optString("password"))
            "waiting" -> PairStatus.Waiting
            else -> PairStatus.Expired
        }
    }
}
