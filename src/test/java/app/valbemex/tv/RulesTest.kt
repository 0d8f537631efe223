/*
 * Checks the rules behind the app's jobs under Robolectric, with real Android classes. Several
 * tests call app(), which starts the local servers from stubs and resets their settings, and then
 * drive the real config, login, registry, library and view model code against them. The Xtream
 * tests instead raise a throwaway HttpServer per case through panel. Time-based checks take "now"
 * from the system clock, so their expected buckets hold on any day the run falls on.
 */
package app.valbemex.tv

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import app.valbemex.tv.data.AccessMode
import app.valbemex.tv.data.AccountInfo
import app.valbemex.tv.data.AppConfig
import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.ConfigRepository
import app.valbemex.tv.data.EpgEntry
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.ItemKind
import app.valbemex.tv.data.LibraryStore
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.LoginResolver
import app.valbemex.tv.data.LoginResult
import app.valbemex.tv.data.P2PProviderConfig
import app.valbemex.tv.data.PlaybackSource
import app.valbemex.tv.data.SavedItem
import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.Sport
import app.valbemex.tv.data.SportsFinder
import app.valbemex.tv.data.VodDetails
import app.valbemex.tv.data.VodItem
import app.valbemex.tv.data.p2p.P2PProvider
import app.valbemex.tv.data.p2p.P2PRegistry
import app.valbemex.tv.data.xtream.XtreamAuth
import app.valbemex.tv.data.xtream.XtreamCatalog
import app.valbemex.tv.data.xtream.XtreamClient
import app.valbemex.tv.ui.PlayerScreenListener
import app.valbemex.tv.ui.expiryText
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * One OkHttp client shared by every test and handed to each repository or client under test.
     */
    private val http = OkHttpClient()

    @Test
    fun configParseDropsIncompleteEntriesAndReadsBlankTextsAsNull() {
        // The input holds an IPTV entry with a padded URL, one with no URL, a P2P entry with a
        // blank id, one with no type, a null agent, a blank message and a pair base ending in a
        // slash.
        val c = AppConfig.parse("""{"iptv":[{"url":" http://a "},{"id":"x"}],"p2p":[{"id":"","type":"xtream"},{"id":"y"}],
            "userAgent":null,"message":"  ","pairBase":"http://p/","latestVersionCode":12}""")
        // The entry with no URL is dropped, and the kept URL is trimmed.
        assertEquals(listOf("http://a"), c.iptv.map { it.url })
        // With no id given, the id falls back to the URL.
        assertEquals("http://a", c.iptv.single().id)
        // The blank id falls back to the type, while the entry with no type is dropped.
        assertEquals(listOf("xtream"), c.p2p.map { it.id })
        // A JSON null, blank text and an absent key all read as null.
        assertNull(c.userAgent); assertNull(c.message); assertNull(c.apkUrl)
        // The trailing slash of the pair base is removed.
        assertEquals("http://p", c.pairBase)
        // An absent minVersionCode reads as 0.
        assertEquals(0, c.minVersionCode); assertEquals(12, c.latestVersionCode)
    }

    @Test
    fun configFallsBackToTheSnapshotThenToTheBundledFileAndFillsEmptyLists() = runBlocking {
        val context = app()
        val repo = ConfigRepository(context, http)
        // The first refresh reads the remote config served by the local app server.
        val remote = repo.refresh()
        assertEquals("Servidor de teste: use maria / segredo123.", remote.message)
        assertEquals(listOf("mercado"), remote.p2p.map { it.id })
        // With the remote answer made unparsable, the last good config is kept, as the unchanged
        // message shows.
        stubs.AppServer.config = "não é json"
        assertEquals(remote.message, repo.refresh().message)
        // Clearing the "config" preferences removes that snapshot, so the next refresh has only
        // the bundled file, which carries no message.
        context.getSharedPreferences("config", 0).edit().clear().commit()
        val bundled = repo.refresh()
        assertNull(bundled.message)
        assertEquals("Valbemex/0.1.10 (Android TV)", bundled.userAgent)
    }

    @Test
    fun loginRaceTakesTheFirstMatchAndARejectionOutranksFailures() = runBlocking {
        val context = app()
        // Port 0 picks a free port, and the socket with a backlog of 1 accepts connections but
        // never answers, so that provider just hangs.
        ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { silent ->
            stubs.AppServer.config = """{"iptv":[{"id":"mudo","url":"http://127.0.0.1:${silent.localPort}"},
                {"id":"painel","url":"http://127.0.0.1:18080"}]}"""
            val resolver = LoginResolver(http, ConfigRepository(context, http), P2PRegistry(http))
            val ok = resolver.login(AccessMode.IPTV, "maria", "segredo123") as LoginResult.Success
            // The panel that answers wins the race, even though the silent one is listed first.
            assertEquals("painel", ok.session.providerId)
            // A wrong password is a rejection from the answering panel, and it outranks the silent
            // provider's failure, so the result is NotFound.
            assertEquals(LoginResult.NotFound, resolver.login(AccessMode.IPTV, "maria", "x"))
        }
    }

    @Test
    fun p2pRegistryMapsTypesToFactoriesWithXtreamBuiltIn() {
        val registry = P2PRegistry(http)
        val mine = object : P2PProvider { override val id = "meu"; override suspend fun login(username: String, password: String): Catalog? = null }
        // Registers a factory for a custom type, and the registry builds providers from what it
        // returns.
        registry.register("outro") { mine }
        val built = registry.build(listOf(
            P2PProviderConfig("a", "xtream", JSONObject().put("url", "http://127.0.0.1:18080")),
            P2PProviderConfig("b", "outro", JSONObject()),
            P2PProviderConfig("c", "desconhecido", JSONObject()),
        ))
        // The order follows the config list, the unknown type is skipped, and a built provider
        // reports its own id, so "b" shows up as "meu".
        assertEquals(listOf("a", "meu"), built.map { it.id })
    }

    /** A one-route panel answering each action with the given text. */
    private fun panel(answers: Map<String?, String>, block: suspend (XtreamClient) -> Unit) {
        // Port 0, so each call gets its own free port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val action = ex.requestURI.query.split('&').firstOrNull { it.startsWith("action=") }?.substringAfter('=')
            // Actions with no given answer get an empty JSON array.
            val body = (answers[action] ?: "[]").toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The server stops in finally, so a failing assertion does not leave it bound.
        try { runBlocking { block(XtreamClient(http, "127.0.0.1:${server.address.port}/player_api.php", "u", "p")) } } finally { server.stop(0) }
    }

    @Test
    fun xtreamClientReadsAuthFormatsEpisodeArraysAndBase64Guides() {
        // The guide title is sent Base64-encoded, so the assertion shows that shortEpg decodes it.
        val title = Base64.getEncoder().encodeToString("Jogo ao vivo".toByteArray())
        panel(mapOf(
            null to """{"user_info":{"auth":"true","status":"Active","exp_date":"100","max_connections":"3","allowed_output_formats":["ts"]}}""",
            "get_series_info" to """{"episodes":[[{"id":"1","episode_num":"2","title":"B"},{"id":"0","episode_num":"1"}],[{"id":"9","episode_num":"1","season":"5"}]]}""",
            "get_short_epg" to """{"epg_listings":[{"title":"$title","description":"","start_timestamp":"10","stop_timestamp":"20"},{"title":"x","start_timestamp":"bad"}]}""",
        )) { c ->
            assertEquals(XtreamAuth("Active", 100, 3, listOf("ts")), c.authenticate())
            // Episodes arrive in nested arrays and come out flattened, ordered by season then
            // number; one with no season field comes out as season 1, and one with no title gets a
            // numbered default, so the first array's two episodes swap places.
            assertEquals(listOf(Triple(1, 1, "Episódio 1"), Triple(1, 2, "B"), Triple(5, 1, "Episódio 1")),
                c.seriesEpisodes("s").map { Triple(it.season, it.number, it.title) })
            // The blank description reads as null, and the entry with an unparsable start is
            // dropped.
            assertEquals(listOf(EpgEntry("Jogo ao vivo", 10, 20, null)), c.shortEpg("1"))
        }
        // An auth value of 0 gives no session, so authenticate returns null.
        panel(mapOf(null to """{"user_info":{"auth":0}}""")) { assertNull(it.authenticate()) }
        // Spaces, path and query are stripped and a missing scheme becomes http, while the port is
        // kept.
        assertEquals("http://host:8080/", XtreamClient.normalizeBase(" host:8080/get.php?username=a ").toString())
        // An https base with a subpath is kept as given.
        assertEquals("https://h/sub/", XtreamClient.normalizeBase("https://h/sub/").toString())
    }

    @Test
    fun liveUrlsFollowTheDeclaredFormatsInOrder() = runBlocking {
        val client = XtreamClient(http, "http://h", "u", "p")
        val ch = LiveChannel("7", "C", null, null)
        // Builds a catalog whose account declares exactly the given output formats and returns the
        // channel's URL list.
        fun urls(vararg f: String) = runBlocking { XtreamCatalog(client, XtreamAuth(null, null, null, f.toList()), AccessMode.IPTV).liveSource(ch).urls }
        // With no declared formats both URLs are offered, the .m3u8 one first.
        assertEquals(listOf("http://h/live/u/p/7.m3u8", "http://h/live/u/p/7.ts"), urls())
        // Format names match regardless of case, and an unknown one such as rtmp adds nothing.
        assertEquals(listOf("http://h/live/u/p/7.ts"), urls("TS", "rtmp"))
        // Declaring only hls still yields the .ts URL alone.
        assertEquals(listOf("http://h/live/u/p/7.ts"), urls("hls"))
    }

    @Test
    fun libraryTogglesCapsHistoryAndRestartsFinishedItems() {
        val lib = LibraryStore(app(), "conta")
        val movie = SavedItem.of(VodItem("1", "Filme", null, "7", "mp4", null))
        // toggleFavorite returns whether the item is a favourite after the toggle.
        assertTrue(lib.toggleFavorite(movie))
        assertTrue(!lib.toggleFavorite(movie) && lib.favorites().isEmpty())
        // Records 61 distinct channels with ids 0 to 60.
        repeat(61) { lib.record(SavedItem.of(LiveChannel("$it", "C$it", null, it))) }
        // History is capped at 60 with the newest first (id 60), so id 0 fell off.
        assertEquals(60, lib.history().size)
        assertEquals("60", lib.history().first().id)
        // At 96% watched, the item counts as finished and its position resets to 0, so playing it
        // again starts over.
        lib.record(movie.copy(positionMs = 96_000, durationMs = 100_000))
        assertEquals(0, lib.history().first().positionMs)
        lib.record(movie.copy(positionMs = 95_000, durationMs = 100_000))
        // At 95% the position is kept, so the cut lies between these two values.
        assertEquals(95_000, lib.history().first().positionMs)
        val ep = SavedItem.of(SeriesItem("s", "Série", null, null, null, null), Episode("e", 2, 3, "T", "mkv", null))
        // The item survives a JSON round trip unchanged.
        assertEquals(ep.copy(savedAt = 5), SavedItem.from(ep.copy(savedAt = 5).toJson()))
        // The key joins the kind with the episode id, not the series id.
        assertEquals("EPISODE:e", ep.key)
        // An unknown kind cannot be read back and gives null.
        assertNull(SavedItem.from(JSONObject().put("kind", "OUTRO").put("id", "1").put("title", "x")))
    }

    @Test
    fun sportsFinderClassifiesAndSplitsNowTodayAndTomorrow() = runBlocking {
        assertEquals(Sport.TENNIS, SportsFinder.classify("Tênis: Wimbledon"))
        assertEquals(Sport.BASKETBALL, SportsFinder.classify("NBA: Lakers x Celtics"))
        assertEquals(Sport.SOCCER, SportsFinder.classify("Santos vs. Vasco"))
        assertEquals(Sport.OTHER, SportsFinder.classify("Jornal"))
        assertTrue(SportsFinder.isSportsCategory(Category("1", "ESPORTES HD")))
        assertTrue(!SportsFinder.isSportsCategory(Category("2", "Filmes")))
        // Setting the time to noon keeps now ± 2 h inside today, so the today and tomorrow buckets
        // do not depend on when the test runs.
        val cal = java.util.Calendar.getInstance().apply { set(java.util.Calendar.HOUR_OF_DAY, 12); set(java.util.Calendar.MINUTE, 0) }
        val now = cal.timeInMillis / 1000
        val ch = LiveChannel("1", "SporTV", null, 1)
        // One entry is on air, one comes later today, one tomorrow, one is already over, and one
        // is a non-sport title on the sports channel.
        val guide = listOf(
            EpgEntry("A x B", now - 600, now + 600), EpgEntry("C x D", now + 3600, now + 7200),
            EpgEntry("E x F", now + 86_400, now + 90_000), EpgEntry("Antigo x Velho", now - 7200, now - 3600),
            EpgEntry("Jornal", now + 100, now + 200),
        )
        val catalog = object : Catalog {
            override val account = AccountInfo(AccessMode.IPTV, "u", null, null, null)
            override suspend fun liveCategories() = listOf(Category("1", "Esportes"), Category("2", "Notícias"))
            // Only category 1 holds the sports channel; the other category serves a different
            // channel.
            override suspend fun liveChannels(categoryId: String) = if (categoryId == "1") listOf(ch) else listOf(LiveChannel("2", "N", null, null))
            override suspend fun epg(channel: LiveChannel, limit: Int) = guide
            override suspend fun vodCategories() = emptyList<Category>()
            override suspend fun vodItems(categoryId: String) = emptyList<VodItem>()
            override suspend fun vodDetails(item: VodItem): VodDetails? = null
            override suspend fun seriesCategories() = emptyList<Category>()
            override suspend fun seriesItems(categoryId: String) = emptyList<SeriesItem>()
            override suspend fun episodes(series: SeriesItem) = emptyList<Episode>()
            override suspend fun liveSource(channel: LiveChannel) = PlaybackSource(emptyList(), true)
            override suspend fun vodSource(item: VodItem) = PlaybackSource(emptyList(), false)
            override suspend fun episodeSource(episode: Episode) = PlaybackSource(emptyList(), false)
        }
        val agenda = SportsFinder.load(catalog, now)
        // The finished match and the non-sport title fall into no bucket.
        assertEquals(listOf("A x B"), agenda.liveNow.map { it.title })
        assertEquals(listOf("C x D"), agenda.laterToday.map { it.title })
        assertEquals(listOf("E x F"), agenda.tomorrow.map { it.title })
        // Each channel is paired with its entry on air now.
        assertEquals(listOf(ch to guide[0]), agenda.channels)
    }

    @Test
    fun expiryTextCountsDaysThenShowsTheDate() {
        // In seconds, matching the epoch-second expiry values passed below.
        val now = System.currentTimeMillis() / 1000
        fun text(exp: Long?) = expiryText(AccountInfo(AccessMode.IPTV, "u", null, exp, null))
        assertEquals("sem data de vencimento", text(null))
        // Any past expiry switches to the wording for an expired account.
        assertTrue(text(now - 1).startsWith("venceu em "))
        assertEquals("vence hoje", text(now + 3600))
        // 90,000 s is 25 h ahead, which lands on tomorrow.
        assertEquals("vence amanhã", text(now + 90_000))
        // The extra 60 s keeps the count at exactly 10 days.
        assertEquals("vence em 10 dias", text(now + 10 * 86_400 + 60))
        // At 40 days the text gives a dd/mm/yyyy-shaped date instead of a count.
        assertTrue(text(now + 40 * 86_400).matches(Regex("vence em \\d{2}/\\d{2}/\\d{4}")))
    }

    @Test
    fun playerListenerTriesEachUrlThenShowsTheError() {
        val index = mutableIntStateOf(0)
        val error = mutableStateOf<String?>(null)
        // Three URLs, with the index starting at the first.
        val listener = PlayerScreenListener(index, mutableStateOf(listOf("a", "b", "c")), error)
        val e = PlaybackException("x", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        listener.onPlayerError(e); listener.onPlayerError(e)
        // Two errors move from URL 0 to URL 2 without showing a message.
        assertEquals(2, index.intValue); assertNull(error.value)
        listener.onPlayerError(e)
        // An error on the last URL leaves the index where it is and sets the message.
        assertEquals(2, index.intValue); assertTrue(error.value!!.startsWith("Não foi possível reproduzir"))
    }

    @Test
    fun zappingWrapsBothWays() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.LIVE)
        // The local panel's live section holds three channels.
        until { vm.live.items.size == 3 }
        vm.playChannel(vm.live.items[0])
        until { vm.playing != null }
        // From index 0, one step back wraps around to the last channel, index 2.
        vm.zap(-1)
        until { vm.playing!!.index == 2 }
        assertEquals("Combate", vm.playing!!.title)
        // One step forward from the last wraps around to 0.
        vm.zap(1)
        until { vm.playing!!.index == 0 }
        // The saved record on a zapped request is a live item.
        assertEquals(ItemKind.LIVE, vm.playing!!.saved!!.kind)
    }
}
