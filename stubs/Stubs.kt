// Stand-ins for the servers that the app talks to, on this machine's loopback (see README):
// XtreamPanel replaces an IPTV provider's Xtream panel, AppServer the app's own server.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object Stubs {
    const val PANEL_PORT = 18080
    const val APP_PORT = 18081
    val data = File("stubs/data")

    @Volatile private var started = false

    /** Starts both servers once per JVM; a port already served (e.g. by README's start) is kept. */
    @Synchronized
    fun start() {
        if (started) return
        serve(PANEL_PORT) { XtreamPanel.handle(it) }
        serve(APP_PORT) { AppServer.handle(it) }
        started = true
    }

    private fun serve(port: Int, handler: (HttpExchange) -> Unit) {
        val server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        } catch (_: BindException) {
            return
        }
        server.createContext("/") { ex ->
            try { handler(ex) } catch (e: Exception) { reply(ex, 500, "text/plain", e.toString()) } finally { ex.close() }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-$port").apply { isDaemon = true } }
        server.start()
    }

    fun reply(ex: HttpExchange, code: Int, type: String, body: String) = reply(ex, code, type, body.toByteArray())

    fun reply(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }

    /** Query string and, for a form or JSON POST, the body's fields. */
    fun params(ex: HttpExchange): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        fun form(s: String?) = s?.split('&')?.filter { it.contains('=') }?.forEach {
            out[decode(it.substringBefore('='))] = decode(it.substringAfter('='))
        }
        form(ex.requestURI.rawQuery)
        if (ex.requestMethod == "POST") {
            val body = ex.requestBody.readBytes().decodeToString()
            if (body.trimStart().startsWith("{")) {
                val o = org.json.JSONObject(body)
                o.keys().forEach { out[it] = o.optString(it) }
            } else form(body)
        }
        return out
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
}
