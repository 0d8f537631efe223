/*
 * Runs the app's user-facing jobs through AppViewModel on a Robolectric application, with the
 * loopback stub servers answering every request: AppServer for the config, pairing and update
 * file, and XtreamPanel for accounts, catalogue, guide and media. Each test builds a view model,
 * starts an action, polls with until for the asynchronous state to settle, and asserts screens,
 * messages, lists and playback URLs. AppServer.config, AppServer.pairTtlSec and XtreamPanel.slowId
 * are shared singleton fields that tests write, so the value must be in place before the view
 * model, or the request it affects, is created.
 */
package app.valbemex.tv

import android.content.Intent
import android.provider.Settings
import app.valbemex.tv.data.AccessMode
import app.valbemex.tv.data.ItemKind
import app.valbemex.tv.data.SavedItem
import app.valbemex.tv.data.Sport
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.AppServer
import stubs.XtreamPanel

/** The jobs of ../shared/jobs.md through AppViewModel over the real AppContainer and the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ViewModelJobsTest {
    /**
     * Reads the config file relative to the working directory and swaps the exact text
     * `"minVersionCode": 0,` for the given fragment; if the file's spacing differs, the replace
     * finds nothing and the config is served unchanged.
     */
    private fun config(change: String) = java.io.File("stubs/data/config.json").readText().replace(
        "\"minVersionCode\": 0,", change
    )

    @Test
    fun forcedUpdateAsksForThePermissionThenDownloadsAndHandsTheFileToTheInstaller() {
        val app = app()
        // Set after app() and before the view model exists, so the first config fetch already
        // demands version code 11 or newer.
        AppServer.config = config("\"minVersionCode\": 11,")
        val vm = AppViewModel(app.container)
        until { vm.screen == Screen.Update }
        // Without permission to install packages, the first call only opens the unknown-sources
        // settings screen and sets an explanatory updateMessage.
        vm.startUpdate()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        assertNotNull(vm.updateMessage)
        // Granting the permission through the shadow lets the second call go on to download the
        // file.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        vm.startUpdate()
        // Robolectric's nextStartedActivity removes the intent it returns, so the loop keeps the
        // first non-null one instead of reading it again.
        val install = run { var i: Intent? = null; until { shadowOf(app).nextStartedActivity?.also { i = it } != null }; i!! }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The downloaded file reaches the installer through a content URI, not a file path.
        assertEquals("content", install.data!!.scheme)
        assertNull(vm.updateProgress)
    }

    @Test
    fun updateOfferNeedsANewerVersionAndAnApkUrl() {
        // The fragment takes the place of the minVersionCode line and the original
        // `"latestVersionCode": 10,` is deleted, leaving one latestVersionCode of 11 and no
        // minimum, so the app offers an update and still reaches Login.
        AppServer.config = config("\"latestVersionCode\": 11,").replace("\"latestVersionCode\": 10,", "")
        val offered = newVmKeepingConfig()
        until { offered.screen == Screen.Login }
        assertTrue(offered.updateAvailable)
        // Same config but with apkUrl emptied: a newer version alone is not enough to set
        // updateAvailable.
        AppServer.config = config("\"latestVersionCode\": 11,").replace("\"latestVersionCode\": 10,", "")
            .replace(Regex("\"apkUrl\": \"[^\"]*\""), "\"apkUrl\": \"\"")
        val noApk = newVmKeepingConfig()
        until { noApk.screen == Screen.Login }
        assertFalse(noApk.updateAvailable)
    }

    /**
     * Reads AppServer.config before app() and writes it back afterwards, so the view model starts
     * with the config the test set, whatever app() does to that field.
     */
    private fun newVmKeepingConfig(): AppViewModel {
        val keep = AppServer.config
        val app = app()
        AppServer.config = keep
        return AppViewModel(app.container)
    }

    @Test
    fun loginReportsEmptyFieldsRefusalNoServersAndNoNetwork() {
        val vm = newVm()
        until { vm.screen == Screen.Login }
        vm.chooseMode(AccessMode.IPTV)
        // With both fields empty the error is asserted at once, without waiting, so this check
        // happens before any request.
        vm.login()
        assertEquals("Digite o usuário e a senha.", vm.loginError)
        vm.username = "maria"; vm.password = "errada"; vm.login()
        // A wrong password gets the panel's auth 0 answer; the error is read only once the view
        // model is no longer busy.
        until { !vm.busy }
        assertEquals("Usuário ou senha incorretos, ou acesso vencido.", vm.loginError)

        // A server that takes the connection and never answers: the attempt times out.
        java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { silent ->
            AppServer.config = """{"iptv":[{"id":"mudo","url":"http://127.0.0.1:${silent.localPort}"}],"p2p":[{"type":"outro"}]}"""
            // The only IPTV server points at the silent socket and the only P2P entry has a type
            // that the app reports as unavailable.
            val offline = newVmKeepingConfig()
            offline.loginAsFails(AccessMode.IPTV)
            assertEquals("Não foi possível conectar. Confira a internet e tente de novo.", offline.loginError)
            offline.loginAsFails(AccessMode.P2P)
            assertEquals("O acesso P2P ainda não está disponível neste app. Fale com seu revendedor.", offline.loginError)
        }
    }

    /**
     * Returns once the view model is on Login, idle and showing an error, so the caller can assert
     * the message at once.
     */
    private fun AppViewModel.loginAsFails(mode: AccessMode) {
        until { screen == Screen.Login }
        chooseMode(mode); username = "maria"; password = "segredo123"; login()
        until { !busy && loginError != null }
    }

    @Test
    fun p2pLoginGoesThroughTheRegisteredXtreamProviderAndTheSessionIsSaved() {
        val app = app()
        val vm = AppViewModel(app.container)
        vm.loginAs(AccessMode.P2P)
        assertEquals(AccessMode.P2P, vm.account!!.mode)
        // The P2P entry of the default config leads to the provider registered as "mercado", and
        // that id is what the saved session keeps.
        assertEquals("mercado", app.container.sessions.load()!!.providerId)
        assertEquals(AccessMode.P2P, app.container.sessions.preferredMode())
    }

    @Test
    fun pairingShowsACodeAndLogsInOnceThePhoneApproves() {
        val vm = newVm()
        until { vm.screen == Screen.Login }
        vm.chooseMode(AccessMode.IPTV)
        vm.startPairing()
        until { vm.pairTicket != null }
        val ticket = vm.pairTicket!!
        // The ticket's URL carries its own code as the last query parameter, which lets the test
        // play the phone's part.
        assertTrue(ticket.url.endsWith("code=${ticket.code}"))
        // Posts the form to /pair without the query; AppServer reads code, username and password
        // from the body, and its next poll answers ready with these credentials.
        post(ticket.url.substringBefore('?'), "code=${ticket.code}&username=maria&password=segredo123")
        until { vm.screen == Screen.Main }
        assertEquals("maria", vm.account!!.username)
    }

    @Test
    fun anExpiredPairingCodeIsReplaced() {
        val vm = newVm()
        // Set before startPairing, so the ticket it requests lives 6 s; within the 20 s wait it
        // expires and the view model must fetch a different code.
        AppServer.pairTtlSec = 6
        until { vm.screen == Screen.Login }
        vm.startPairing()
        until { vm.pairTicket != null }
        val first = vm.pairTicket!!.code
        until(20_000) { vm.pairTicket != null && vm.pairTicket!!.code != first }
        // Ends the pairing loop so it does not keep asking the server after the test.
        vm.stopPairing()
    }

    private fun post(url: String, form: String) {
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        // AppServer answers 400 to an expired code or a missing field, so this fails if the ticket
        // had already lapsed.
        assertEquals(200, c.responseCode)
    }

    @Test
    fun logoutSwitchAndBack() {
        val app = app()
        val vm = AppViewModel(app.container)
        vm.loginAs()
        // The checks right after logout need no wait: the screen and the stored session change at
        // once.
        vm.logout()
        assertEquals(Screen.Login, vm.screen)
        assertNull(app.container.sessions.load())
        vm.loginAs()
        // Switching the access type returns to the choice step and forgets the preferred mode, not
        // only the session.
        vm.switchAccessType()
        assertEquals(LoginStep.Choose, vm.loginStep)
        assertNull(app.container.sessions.preferredMode())
        vm.chooseMode(AccessMode.IPTV)
        // From a chosen mode, backToChoose returns to the same Choose step.
        vm.backToChoose()
        assertEquals(LoginStep.Choose, vm.loginStep)
    }

    @Test
    fun aSavedSessionLogsInByItselfAtTheNextStart() {
        val app = app()
        AppViewModel(app.container).loginAs()
        // A second view model over the same container finds the stored session and reaches Main
        // with no login call.
        val next = AppViewModel(app.container)
        until { next.screen == Screen.Main }
        assertEquals("maria", next.account!!.username)
    }

    @Test
    fun homeHasHeroTopMoviesRowsAndSports() {
        val vm = newVm()
        vm.loginAs()
        // Hero details and the sports agenda load apart from the home lists, so all three
        // conditions are awaited before asserting.
        until { !vm.homeLoading && vm.heroDetails != null && vm.sports != null }
        assertEquals("O Casamento do Ano", vm.hero!!.name)
        assertEquals("Tudo dá errado no grande dia.", vm.heroDetails!!.plot)
        assertEquals("Férias Trocadas", vm.topMovies.first().name)
        // The hero movie is kept out of the recent row so it is not shown twice.
        assertFalse(vm.recentMovies.any { it.id == vm.hero!!.id })
        // Movie category rows come first in upper case, then series category rows with the "Séries
        // • " prefix.
        assertEquals(listOf("AÇÃO", "COMÉDIA", "Séries • DRAMA", "Séries • DOCUMENTÁRIOS"), vm.homeRows.map { it.title })
    }

    @Test
    fun liveTvListsCategoriesChannelsNowPlayingAndFavourites() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.LIVE)
        until { vm.live.items.isNotEmpty() }
        assertEquals(listOf("Esportes", "Notícias", "Infantil"), vm.live.categories.map { it.name })
        val sportv = vm.live.items.first()
        // Now-playing titles are fetched per channel on request and stored by channel id.
        vm.requestNowPlaying(sportv)
        until { vm.nowPlaying[sportv.id] != null }
        assertEquals("Flamengo x Palmeiras", vm.nowPlaying[sportv.id])
        vm.onChannelFocused(sportv)
        until { vm.nowNext.isNotEmpty() }
        // Index 1 is the programme after the one on air in the now/next list.
        assertEquals("Resenha do Esporte", vm.nowNext[1].title)
        vm.selectLiveCategory(vm.live.categories[1])
        until { vm.live.items.map { it.name } == listOf("Jornal 24h", "Notícias Brasil") }
        // Toggling a favourite takes effect at once: the favourites list is read without waiting.
        vm.toggleFavorite(SavedItem.of(sportv))
        vm.selectLiveFavorites()
        assertEquals(listOf(sportv), vm.live.items)
    }

    @Test
    fun channelGuideSplitsTodayAndTomorrowAndPlaysLive() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.LIVE)
        until { vm.live.items.isNotEmpty() }
        val sportv = vm.live.items.first()
        vm.openGuide(sportv)
        until { vm.guide != null }
        assertTrue(vm.guide!!.any { it.title == "Grêmio x Internacional" })
        vm.closeGuide()
        // Another channel's guide opened while this one's still loads keeps its own programmes.
        XtreamPanel.slowId = "101"
        vm.openGuide(sportv)
        vm.closeGuide()
        vm.openGuide(vm.live.items[1])
        val opened = System.currentTimeMillis()
        // 2.5 s outlasts the panel's 1.5 s delay, so the late answer for the closed guide has
        // arrived by the assertion.
        until(what = "the slow answer") { System.currentTimeMillis() - opened > 2_500 }
        assertEquals("NBA: Lakers x Celtics", vm.guide!!.first().title)
        vm.closeGuide()
        vm.playChannel(sportv)
        until { vm.playing != null }
        // A live channel gets two URLs for id 101, m3u8 then ts, with the credentials in the path.
        assertEquals(listOf("m3u8", "ts").map { "http://127.0.0.1:18080/live/maria/segredo123/101.$it" }, vm.playing!!.source.urls)
        // The player keeps the three channels of the list for zapping.
        assertEquals(3, vm.playing!!.channels!!.size)
    }

    @Test
    fun moviesPutTheVirtualCategoriesFirstAndRememberTheOpenedMovie() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.MOVIES)
        until { vm.movies.items.isNotEmpty() }
        // The two virtual categories come before the panel's, but the first panel category,
        // "Ação", is the one selected at start.
        assertEquals(listOf("Lançamentos", "Mais bem avaliados", "Ação", "Comédia"), vm.movies.categories.map { it.name })
        assertEquals("Ação", vm.movies.selected!!.name)
        vm.selectMovieCategory(vm.movies.categories[1])
        until { vm.movies.items.isNotEmpty() }
        assertEquals(listOf("Férias Trocadas", "Rota de Fuga", "Cidade em Chamas", "O Casamento do Ano"), vm.movies.items.map { it.name })
        vm.openMovie(vm.movies.items[1])
        vm.closeDetails()
        assertEquals("501", vm.lastMovieId)
    }

    @Test
    fun seriesPutTheVirtualCategoriesFirst() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.SERIES)
        until { vm.series.items.isNotEmpty() }
        vm.selectSeriesCategory(vm.series.categories[0])
        until { vm.series.items.size == 3 }
        assertEquals(listOf("Herança", "Plantão Noturno", "Rios do Brasil"), vm.series.items.map { it.name })
    }

    @Test
    fun movieDetailsPlayResumeAndStartOver() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.MOVIES)
        until { vm.movies.items.isNotEmpty() }
        val movie = vm.movies.items.first()
        vm.openMovie(movie)
        until { vm.movieDetails != null }
        assertEquals("Ana Lima, Rui Costa", vm.movieDetails!!.cast)
        assertEquals("2024", vm.movieDetails!!.year)
        vm.playMovie(movie)
        until { vm.playing != null }
        assertEquals(listOf("http://127.0.0.1:18080/movie/maria/segredo123/501.mp4"), vm.playing!!.source.urls)
        // Saving 60 s of a 6,000 s movie is what makes movieResumeMs return 60,000.
        vm.saveProgress(vm.playing!!, 60_000, 6_000_000)
        vm.closePlayer()
        assertEquals(60_000, vm.movieResumeMs(movie))
        vm.playMovie(movie)
        // By default playMovie starts at the saved position; resume = false starts at 0.
        until { vm.playing?.startMs == 60_000L }
        vm.closePlayer()
        vm.playMovie(movie, resume = false)
        until { vm.playing?.startMs == 0L }
    }

    @Test
    fun seriesDetailsOpenOnTheSeasonOfTheLastWatchedEpisode() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.SERIES)
        until { vm.series.items.isNotEmpty() }
        val show = vm.series.items.first { it.name == "Herança" }
        vm.openSeries(show)
        until { vm.episodes.isNotEmpty() }
        // Episodes are grouped by season number as the panel sends them, and a series with no
        // history opens on season 1.
        assertEquals(setOf(1, 2), vm.episodes.keys)
        assertEquals(1, vm.season)
        // Second episode of season 2, which the panel serves as id 7022.
        val ep = vm.episodes[2]!![1]
        vm.playEpisode(show, ep)
        until { vm.playing != null }
        assertEquals("http://127.0.0.1:18080/series/maria/segredo123/7022.mp4", vm.playing!!.source.urls.single())
        vm.saveProgress(vm.playing!!, 1_000, 100_000)
        vm.closePlayer(); vm.closeDetails()
        vm.openSeries(show)
        until { vm.season != null }
        // After progress is saved on a season 2 episode, reopening the series selects season 2.
        assertEquals(2, vm.season)
        assertEquals("7022", vm.lastEpisodeId)
        // Another series opened while this one's episodes still load keeps its own episodes.
        vm.closeDetails()
        // The panel delays info for series 701 by 1.5 s; a second series is opened before it
        // arrives, and after 2.5 s only that series' episode, 7111, and its season 1 must be
        // shown.
        XtreamPanel.slowId = "701"
        vm.openSeries(show)
        vm.openSeries(vm.series.items.first { it.name == "Plantão Noturno" })
        val opened = System.currentTimeMillis()
        until(what = "the slow answer") { System.currentTimeMillis() - opened > 2_500 }
        assertEquals(listOf("7111"), vm.episodes.values.flatten().map { it.id })
        assertEquals(1, vm.season)
    }

    @Test
    fun searchFindsFoldedNamesFromTwoLetters() {
        val vm = newVm()
        vm.loginAs()
        // Upper case with no accent still finds "Férias Trocadas": names are compared in folded
        // form.
        vm.search("FERIAS")
        until { vm.results.movies.isNotEmpty() }
        assertEquals(listOf("Férias Trocadas"), vm.results.movies.map { it.name })
        vm.search("notícias")
        until { vm.results.channels.isNotEmpty() }
        assertEquals(listOf("Notícias Brasil"), vm.results.channels.map { it.name })
        // One letter gives empty results at once, with no request awaited.
        vm.search("n")
        assertTrue(vm.results.isEmpty)
    }

    @Test
    fun sportsAgendaFindsLiveEventsAndSportsChannels() {
        val vm = newVm()
        vm.loginAs()
        vm.openSubPage(SubPage.SPORTS)
        until { vm.sports != null }
        val agenda = vm.sports!!
        // Only events on air now are in liveNow, each tagged with a sport taken from the guide.
        assertEquals(listOf("Flamengo x Palmeiras", "NBA: Lakers x Celtics"), agenda.liveNow.map { it.title })
        assertEquals(listOf(Sport.SOCCER, Sport.BASKETBALL), agenda.liveNow.map { it.sport })
        assertEquals(listOf("SporTV 1", "ESPN Brasil", "Combate"), agenda.channels.map { it.first.name })
        assertTrue(agenda.tomorrow.any { it.title == "Grêmio x Internacional" })
        // Passing a one-channel list limits zapping in the player to that channel.
        vm.playChannel(agenda.liveNow[1].channel, listOf(agenda.liveNow[1].channel))
        until { vm.playing != null }
        assertEquals("ESPN Brasil", vm.playing!!.title)
    }

    @Test
    fun myListTogglesAndOpens() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.SERIES)
        until { vm.series.items.isNotEmpty() }
        val show = vm.series.items.first()
        vm.toggleFavorite(SavedItem.of(show))
        assertTrue(vm.isFavorite(SavedItem.of(show)))
        // Opening a saved series sets openSeries to the same id.
        vm.openSaved(vm.favorites.single())
        assertEquals(show.id, vm.openSeries!!.id)
        vm.toggleFavorite(SavedItem.of(show))
        assertTrue(vm.favorites.isEmpty())
    }

    @Test
    fun historyIsNewestFirstOpensAndClears() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.LIVE)
        until { vm.live.items.size == 3 }
        vm.playChannel(vm.live.items[0]); until { vm.playing != null }
        // zap(1) moves to the next channel in the list, index 1, ESPN Brasil.
        vm.zap(1); until { vm.playing!!.index == 1 }
        // Saving progress is what records the channel in history, even with position and duration
        // 0 for live TV.
        vm.saveProgress(vm.playing!!, 0, 0)
        vm.closePlayer()
        assertEquals("ESPN Brasil", vm.history.first().title)
        assertEquals(ItemKind.LIVE, vm.history.first().kind)
        // Opening a live history entry plays the channel again.
        vm.openSaved(vm.history.first())
        until { vm.playing?.title == "ESPN Brasil" }
        vm.clearHistory()
        assertTrue(vm.history.isEmpty())
    }

    @Test
    fun refreshingTheListsReloadsTheSection() {
        val vm = newVm()
        vm.loginAs()
        vm.openSection(Section.MOVIES)
        until { vm.movies.items.isNotEmpty() }
        vm.reload()
        // The notice is set at once, while the section's lists load again afterwards.
        assertEquals("Listas atualizadas.", vm.notice)
        until { vm.movies.items.isNotEmpty() }
        assertNotEquals(0, vm.movies.categories.size)
    }
}
