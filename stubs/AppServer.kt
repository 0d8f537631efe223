// Stand-in for the app's own server: the remote config (/api/app/config, from stubs/data/config.json),
// pairing by phone (/api/app/pair/new, /api/app/pair/poll and the /pair page where the phone side
// enters username and password) and the update file that apkUrl names (a placeholder, not an APK).
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object AppServer {
    /** What /api/app/config serves; null serves stubs/data/config.json. A test may set it. */
    @Volatile var config: String? = null
    /** Lifetime of a new pairing code, in seconds. A test may shorten it. */
    @Volatile var pairTtlSec = 300

    private class Ticket(val token: String, val expiresAt: Long) {
        @Volatile var username: String? = null
        @Volatile var password: String? = null
    }

    private val tickets = ConcurrentHashMap<String, Ticket>()
    private val random = SecureRandom()
    private const val LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    fun handle(ex: HttpExchange) {
        when (ex.requestURI.path) {
            "/api/app/config" -> Stubs.reply(ex, 200, "application/json", config ?: File(Stubs.data, "config.json").readText())
            "/api/app/pair/new" -> newTicket(ex)
            "/api/app/pair/poll" -> poll(ex, Stubs.params(ex))
            "/pair" -> page(ex, Stubs.params(ex))
            "/download/valbemex.apk" -> Stubs.reply(ex, 200, "application/vnd.android.package-archive", File(Stubs.data, "media.bin").readBytes())
            else -> Stubs.reply(ex, 404, "text/plain", "not found")
        }
    }

    private fun newTicket(ex: HttpExchange) {
        val code = (1..6).map { LETTERS[random.nextInt(LETTERS.length)] }.joinToString("")
        val token = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
        tickets[code] = Ticket(token, System.currentTimeMillis() + pairTtlSec * 1000L)
        Stubs.reply(ex, 200, "application/json", JSONObject().put("code", code).put("token", token)
            .put("expiresIn", pairTtlSec).put("url", "http://127.0.0.1:${Stubs.APP_PORT}/pair?code=$code").toString())
    }

    private fun poll(ex: HttpExchange, p: Map<String, String>) {
        val t = tickets[p["code"]]?.takeIf { it.token == p["token"] }
        val status = JSONObject()
        when {
            t == null || System.currentTimeMillis() > t.expiresAt -> status.put("status", "expired")
            t.username == null -> status.put("status", "waiting")
            else -> {
                status.put("status", "ready").put("username", t.username).put("password", t.password)
                tickets.remove(p["code"])
            }
        }
        Stubs.reply(ex, 200, "application/json", status.toString())
    }

    /** GET shows the form for the code; POST approves it with the entered credentials. */
    private fun page(ex: HttpExchange, p: Map<String, String>) {
        val code = p["code"].orEmpty()
        val t = tickets[code]?.takeIf { System.currentTimeMillis() <= it.expiresAt }
        if (ex.requestMethod == "POST") {
            if (t == null || p["username"].isNullOrBlank() || p["password"].isNullOrEmpty()) {
                return Stubs.reply(ex, 400, "text/html; charset=utf-8", "<p>Código vencido ou dados em falta.</p>")
            }
            t.username = p["username"]; t.password = p["password"]
            return Stubs.reply(ex, 200, "text/html; charset=utf-8", "<p>Pronto! Volte para a TV.</p>")
        }
        if (t == null) return Stubs.reply(ex, 404, "text/html; charset=utf-8", "<p>Código vencido.</p>")
        Stubs.reply(ex, 200, "text/html; charset=utf-8", """
            <form method="post" action="/pair"><input type="hidden" name="code" value="$code">
            <p>Código $code</p><input name="username" placeholder="Usuário"><input name="password" type="password" placeholder="Senha">
            <button>Entrar na TV</button></form>""".trimIndent())
    }
}
