/*
 * Drives MainActivity through the Compose test rule against the local servers, clicking, typing
 * and sending keys as a user would. Every wait goes through untilText or untilUi, which step the
 * looper and the frame clock together because auto advance is off. For state checks the view model
 * is read from the activity's ViewModelProvider, and the player is found by searching the window's
 * view tree for a PlayerView.
 */
package app.valbemex.tv

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.media3.ui.PlayerView
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.valbemex.tv.data.AccessMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.AppServer

/** Jobs driven through the real MainActivity, as a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class UiJobsTest {
    @get:Rule val compose = createEmptyComposeRule().apply { mainClock.autoAdvance = false }
    /**
     * Set by launch and closed after each test, so every test starts with a fresh activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() { scenario?.close() }

    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    /**
     * Waits for the text first, because clicking a node that is not composed yet would fail.
     */
    private fun click(text: String, substring: Boolean = false) {
        compose.untilText(text, substring)
        compose.onNodeWithText(text, substring).performClick()
    }

    private fun vm(): AppViewModel {
        var vm: AppViewModel? = null
        // The provider returns the instance the activity already holds, the same one its screens
        // use.
        scenario!!.onActivity { vm = ViewModelProvider(it)[AppViewModel::class.java] }
        return vm!!
    }

    private fun back() = compose.onNode(hasContentDescription("Voltar")).performClick()

    /**
     * Relies on the user field being the first editable node and the password field the second.
     */
    private fun loginThroughTheForm(user: String = "maria", pass: String = "segredo123") {
        launch()
        click("Conta IPTV")
        compose.untilText("Entrar com a conta IPTV")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(user)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(pass)
        click("Entrar")
        compose.untilText("EM DESTAQUE")
    }

    @Test
    fun choosingTheAccessTypeShowsTheFormAndIsRemembered() {
        val app = app()
        launch()
        click("Conta P2P")
        compose.untilText("Entrar com a conta P2P")
        // The chosen mode is stored as soon as it is picked, before any login.
        assertEquals(AccessMode.P2P, app.container.sessions.preferredMode())
        // The form starts pairing: the phone card with the QR and the code is drawn beside it.
        compose.untilText("Ou entre pelo celular")
        click("Voltar")
        compose.untilText("Como você quer assistir?")
        // The remote's back key on the form returns to the choice too.
        click("Conta IPTV")
        compose.untilText("Entrar com a conta IPTV")
        // Both down and up are sent, as a real key press delivers both.
        scenario!!.onActivity { a -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
        compose.untilText("Como você quer assistir?")
    }

    @Test
    fun loggingInThroughTheFormReachesHomeAndEachSectionOpens() {
        app()
        loginThroughTheForm()
        click("Ao vivo"); compose.untilText("SporTV 1")
        click("Filmes"); compose.untilText("Mais bem avaliados")
        click("Séries"); compose.untilText("Herança")
        click("Mais"); compose.untilText("Olá, maria")
        click("Início"); compose.untilText("EM DESTAQUE")
    }

    @Test
    fun morePageOpensEachSubPageAndLogsOutAfterConfirming() {
        val app = app()
        loginThroughTheForm()
        click("Mais")
        compose.untilText("Sua assinatura: vence em", substring = true)
        click("Esportes"); compose.untilText("Flamengo x Palmeiras"); back()
        click("Minha Lista"); compose.untilText("Toque no coração", substring = true); back()
        click("Histórico"); compose.untilText("Você ainda não assistiu nada por aqui."); back()
        click("Sair")
        compose.untilText("Sair da conta?")
        // The word appears both on the page and on the dialog's confirm button, so only the one
        // inside the dialog is clicked.
        compose.onAllNodesWithText("Sair").filterToOne(hasAnyAncestor(isDialog())).performClick()
        compose.untilText("Entrar com a conta IPTV")
        // Confirming the logout removes the stored session.
        assertNull(app.container.sessions.load())
    }

    @Test
    fun settingsShowTheAccountAndSwitchTheAccessType() {
        val app = app()
        loginThroughTheForm()
        click("Mais"); click("Ajustes e conta")
        compose.untilText("Ativo")
        compose.untilText("0.1.10")
        compose.untilText("IPTV")
        click("Trocar tipo de acesso (P2P / IPTV)")
        click("Trocar")
        compose.untilText("Como você quer assistir?")
        // Switching the access type also clears the remembered mode, so the choice screen returns.
        assertNull(app.container.sessions.preferredMode())
    }

    @Test
    fun anAccountNearExpiryShowsANoticeUntilDismissed() {
        app()
        loginThroughTheForm("joao", "1234")
        compose.untilText("Sua assinatura vence em", substring = true)
        click("Entendi")
        compose.untilUi { compose.onAllNodesWithText("Entendi").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theUpdateOfferCanBeDismissed() {
        app()
        // Rewrites the served config so that it announces a higher latest version code, which
        // brings up the update offer.
        AppServer.config = java.io.File("stubs/data/config.json").readText().replace("\"latestVersionCode\": 10", "\"latestVersionCode\": 12")
        loginThroughTheForm()
        click("Versão nova disponível")
        click("Cancelar")
        compose.untilUi { compose.onAllNodesWithText("Versão nova disponível").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aNoticeIsShownOnceAndCleared() {
        app()
        loginThroughTheForm()
        click("Detalhes")
        val heart = hasContentDescription("Pôr na Minha Lista")
        compose.untilUi { compose.onAllNodes(heart).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(heart).performClick()
        compose.untilUi(what = "favourite") { vm().favorites.isNotEmpty() }
        // Both the toast and the heart's new description are awaited.
        compose.untilUi { ShadowToast.getTextOfLatestToast() == "Adicionado à Minha Lista." }
        compose.untilUi { compose.onAllNodes(hasContentDescription("Tirar da Minha Lista")).fetchSemanticsNodes().isNotEmpty() }
        // Exactly one toast, so the notice was not shown twice.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /** Waits until the player on screen plays the URL that ends with [end]; gives its position. */
    private fun untilPlaying(end: String, fromMs: Long = 0): Long {
        // Stays 0 unless the player is playing the wanted URL.
        var at = 0L
        compose.untilUi(what = "playing $end") {
            scenario!!.onActivity { a ->
                val p = a.window.decorView.playerView()?.player
                at = if (p?.isPlaying == true && "${p.currentMediaItem?.localConfiguration?.uri}".endsWith(end)) p.currentPosition else 0
            }
            // The wait ends only once the position passes fromMs.
            at > fromMs
        }
        return at
    }

    /**
     * Depth-first search of the view tree; the first PlayerView found is returned.
     */
    private fun View.playerView(): PlayerView? =
        this as? PlayerView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun thePlayerTriesEachUrlZapsAndSavesTheChannelsToHistoryOnLeaving() {
        app()
        loginThroughTheForm()
        click("Ao vivo")
        click("SporTV 1")
        // The .m3u8 URL has no media source here, so the .ts one plays.
        untilPlaying("101.ts")
        // Channel down on the remote zaps to the next channel; the one left goes to history.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        untilPlaying("102.ts")
        val failed = "Não foi possível reproduzir agora. Tente de novo ou escolha outro canal."
        // After a zap that plays, the failure message must not be on screen.
        assertTrue(compose.onAllNodesWithText(failed).fetchSemanticsNodes().isEmpty())
        // Combate is off the air: both of its URLs fail, and the message shows after the zap.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        compose.untilText(failed)
        // Leaving the player runs the request's dispose, which saves it.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Three distinct channels were played, so three entries.
        compose.untilUi(what = "history") { vm().history.size == 3 }
        // Newest first.
        assertEquals(listOf("Combate", "ESPN Brasil", "SporTV 1"), vm().history.map { it.title })
    }

    @Test
    fun aChannelHeartedInItsGuideIsListedUnderFavouritesOnThePhone() {
        app()
        loginThroughTheForm()
        click("Ao vivo")
        compose.untilText("ESPN Brasil")
        // Index 1 is the guide button of the second channel.
        compose.onAllNodesWithText("Guía")[1].performClick()
        compose.untilText("▶  Assistir ao vivo")
        compose.onNode(hasContentDescription("Pôr na Minha Lista")).performClick()
        back()
        // The favourites filter lists only the hearted channel.
        click("♥  Favoritos")
        compose.untilUi(what = "favourites listed") {
            compose.onAllNodesWithText("SporTV 1").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("ESPN Brasil").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aMovieOfAHomeRowPlaysAtOnceAndIsResumedFromContinueWatching() {
        app()
        loginThroughTheForm()
        // The home is dragged up, a little at a time and with no fling, until the movie's category row shows.
        compose.untilUi(what = "row AÇÃO") {
            // Drags 200 px per step and holds 500 ms before release, so no fling skips past the
            // row; false.also performs the drag and then returns false, which keeps the loop
            // going.
            compose.onAllNodesWithText("AÇÃO").fetchSemanticsNodes().isNotEmpty() ||
                false.also { compose.onAllNodes(hasScrollToNodeAction())[0].performTouchInput { down(center); moveBy(Offset(0f, -200f)); advanceEventTime(500); up() } }
        }
        compose.onAllNodesWithText("Operação Silêncio").onLast().performClick()
        // Needs at least 3 s of playback before leaving.
        val left = untilPlaying("503.mp4", 3_000)
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.untilText("Continuar assistindo")
        val saved = vm().history.single().positionMs
        // The saved position lies within 1 s after the last one read, because playback goes on
        // until Back is handled.
        assertTrue(saved in left..left + 1_000)
        compose.onAllNodesWithText("Operação Silêncio")[0].performClick()
        // A substring match, since the button's label holds more than these words.
        click("Continuar de", substring = true)
        // The new request starts at the saved position.
        compose.untilUi(what = "resumed") { vm().playing?.startMs == saved }
        // Playback must pass the saved position, so a restart from 0 fails the wait.
        untilPlaying("503.mp4", saved)
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-television")
    fun liveTvOnATelevisionHasThreeColumns() {
        app()
        loginThroughTheForm()
        click("Ao vivo")
        compose.untilText("Escolha um canal")
        click("Notícias")
        // Picking a category shows its channels.
        compose.untilText("Jornal 24h")
    }
}
