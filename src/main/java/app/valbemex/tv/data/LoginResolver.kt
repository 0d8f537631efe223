package app.valbemex.tv.data

import app.valbemex.tv.data.p2p.P2PRegistry
import app.valbemex.tv.data.xtream.XtreamCatalog
import app.valbemex.tv.data.xtream.XtreamClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient

/**
 * Dada una credencial, recorre los catálogos en PARALELO y devuelve la
 * PRIMERA coincidencia, cancelando los rezagados. El mismo login vale para
 * cualquier modo.
 */
class LoginResolver(
    private val http: OkHttpClient,
    private val config: ConfigRepository,
    private val p2p: P2PRegistry,
) {
    suspend fun login(mode: AccessMode, username: String, password: String): LoginResult {
        val cfg = config.current()
        // Cada intento devuelve el [Catalog] si la credencial coincide, o null si no.
        val attempts: List<Pair<String, suspend () -> Catalog?>> = when (mode) {
            AccessMode.IPTV -> cfg.iptv.map { s ->
                s.id to suspend {
                    val c = XtreamClient(http, s.url, username, password)
                    val auth = c.authenticate()
                    if (auth != null) XtreamCatalog(c, auth, mode) else null
                }
            }
            AccessMode.P2P -> p2p.build(cfg.p2p).map { p ->
                p.id to suspend { p.login(username, password) }
            }
        }
        // With no servers configured there is nothing to race.
        if (attempts.isEmpty()) return LoginResult.NoServers
        return race(mode, username, password, attempts)
    }

    private suspend fun race(
        mode: AccessMode, username: String, password: String, attempts: List<Pair<String, suspend () -> Catalog?>>,
    ): LoginResult = coroutineScope {
        // Capacity equals the number of attempts and each job sends exactly once, so trySend never
        // finds the buffer full and no result is lost.
        val results = Channel<Pair<String, Result<Catalog?>>>(capacity = attempts.size)
        val jobs = attempts.map { (id, attempt) ->
            launch {
                val r = try {
                    // Each attempt has its own 15 s limit, counted as a failure when exceeded, so
                    // the whole race takes at most about 15 s.
                    Result.success(withTimeout(TIMEOUT_MS) { attempt() })
                } catch (e: Exception) {
                    // una cancelación externa se propaga; el timeout cuenta como fallo
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                results.trySend(id to r)
            }
        }
        var winner: LoginResult.Success? = null
        // algún servidor respondió sin coincidencia para la credencial
        var rejected = false
        // After a winner the remaining iterations skip receive, so the loop never waits on slower
        // servers.
        repeat(attempts.size) { if (winner == null) {
            val (id, res) = results.receive()
            val catalog = res.getOrNull()
            // A failure or timeout never counts as a rejection.
            if (res.isSuccess) {
                if (catalog != null) {
                    winner = LoginResult.Success(catalog, Session(mode, id, username, password))
                } else {
                    rejected = true
                }
            }
        } }
        // coroutineScope still waits for the cancelled jobs to finish before returning.
        jobs.forEach { it.cancel() }   // dejar de consumir en cuanto hay match
        // A rejection outranks errors, so one server answering without a match gives NotFound even
        // if others timed out. Only when every attempt failed is it NetworkError.
        winner ?: if (rejected) LoginResult.NotFound else LoginResult.NetworkError
    }

    private companion object {
        const val TIMEOUT_MS = 15_000L
    }
}
