/*
 * Holds the TV app's screen state as Compose snapshot state and updates it from coroutines in
 * viewModelScope. Startup reads the remote config and may stop at the update screen. Otherwise it
 * replays a saved session or waits for a typed login or code pairing. A successful login passes a
 * Catalog and Session to enter, which builds the per-account LibraryStore, clears browsing state
 * and opens the home section; logout and reload clear state through the same resetBrowsing.
 * Section, shelf, detail and guide calls each launch a job that reads the current catalog and
 * writes its answer back into state, and the detail and guide loaders drop answers for items no
 * longer open. Playback first resolves a PlaybackSource and only then publishes a PlayRequest, and
 * the full movie, series and channel lists are cached once and shared by home, the virtual
 * categories and search until the next reset.
 */
package app.valbemex.tv

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import app.valbemex.tv.data.AccessMode
import app.valbemex.tv.data.AccountInfo
import app.valbemex.tv.data.AppConfig
import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.EpgEntry
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.ItemKind
import app.valbemex.tv.data.LibraryStore
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.LoginResult
import app.valbemex.tv.data.PairStatus
import app.valbemex.tv.data.PairTicket
import app.valbemex.tv.data.PairingClient
import app.valbemex.tv.data.PlaybackSource
import app.valbemex.tv.data.SavedItem
import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.Session
import app.valbemex.tv.data.Sport
import app.valbemex.tv.data.SportsAgenda
import app.valbemex.tv.data.VodDetails
import app.valbemex.tv.data.VodItem
import app.valbemex.tv.data.folded
import app.valbemex.tv.data.ratingOrNull

import java.util.SortedMap
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

import okhttp3.OkHttpClient

/**
 * Every outside service comes from the container: config, sessions, login, updater, HTTP client
 * and context. The init block near the end launches start as soon as the instance exists.
 */
class AppViewModel(private val container: AppContainer) : ViewModel() {
    companion object {
        /**
         * These ids are answered locally by movieItems and seriesItems and are never sent to the
         * catalog.
         */
        const val NEW_ID = "__novos"
        const val TOP_ID = "__top"
        /**
         * Placed ahead of the catalog's own categories on the movie and series shelves, never on
         * the live shelf.
         */
        val EXTRA_CATEGORIES = listOf(
            Category(NEW_ID, "Lançamentos"),
            Category(TOP_ID, "Mais bem avaliados"),
        )
        /**
         * It is in no shelf's category list; selectLiveFavorites sets it as the live selection
         * directly and fills the items from the library instead of the catalog.
         */
        val FAV_CATEGORY = Category("__favoritos", "Favoritos")
        /**
         * Needed because the constructor takes an argument, so the default ViewModelProvider
         * factory cannot build this class.
         */
        fun factory(container: AppContainer): ViewModelProvider.Factory =
            viewModelFactory { initializer { AppViewModel(container) } }
    }

    /**
     * Starts on Splash and is moved only by start, handle, enter and logout.
     */
    var screen by mutableStateOf<Screen>(Screen.Splash)
        private set
    var config by mutableStateOf<AppConfig?>(null)
        private set
    /**
     * Set only by enter and cleared by logout. The loading methods copy it into a local and return
     * when it is null, so calls made before login or after logout do nothing.
     */
    private var catalog: Catalog? = null
    /**
     * Keyed per account in enter. While it is null, favorites and history read as empty lists and
     * toggles and records are ignored.
     */
    private var library: LibraryStore? = null

    // Login
    var loginStep by mutableStateOf(LoginStep.Choose)
        private set
    /**
     * Falls back to P2P when no preferred mode was stored, for example after switchAccessType
     * cleared it.
     */
    var mode by mutableStateOf(container.sessions.preferredMode() ?: AccessMode.P2P)
    var username by mutableStateOf(container.sessions.lastUsername())
    /**
     * Kept in memory only until a login succeeds, when handle empties it; pairing writes it
     * directly before calling login.
     */
    var password by mutableStateOf("")
    /**
     * Blocks a second login while one is in flight; it is cleared in login's finally, whatever the
     * result.
     */
    var busy by mutableStateOf(false)
        private set
    var loginError by mutableStateOf<String?>(null)
        private set
    var updateAvailable by mutableStateOf(false)
        private set
    var updateDismissed by mutableStateOf(false)
    var updateProgress by mutableStateOf<Float?>(null)
        private set
    var updateMessage by mutableStateOf<String?>(null)
        private set
    var pairTicket by mutableStateOf<PairTicket?>(null)
        private set
    /**
     * Non-null while a pairing loop may be running; stopPairing cancels it and clears the shown
     * ticket.
     */
    private var pairJob: Job? = null

    // Conta
    var account by mutableStateOf<AccountInfo?>(null)
        private set

    // Navegação
    var section by mutableStateOf(Section.HOME)
        private set
    var subPage by mutableStateOf<SubPage?>(null)
        private set

    // Vitrines (TV/Filmes/Séries)
    val live = Shelf<LiveChannel>()
    val movies = Shelf<VodItem>()
    val series = Shelf<SeriesItem>()

    // Início: vitrine, filas por categoria e "continuar assistindo"
    var hero by mutableStateOf<VodItem?>(null)
        private set
    var heroDetails by mutableStateOf<VodDetails?>(null)
        private set
    var topMovies by mutableStateOf<List<VodItem>>(emptyList())
        private set
    var newSeries by mutableStateOf<List<SeriesItem>>(emptyList())
        private set
    var homeLoading by mutableStateOf(false)
        private set
    var homeRows by mutableStateOf<List<HomeRow>>(emptyList())
        private set
    var recentMovies by mutableStateOf<List<VodItem>>(emptyList())
        private set
    /**
     * The running home load; loadHome will not start a second one while it is active.
     */
    private var homeJob: Job? = null

    // O que passa agora em cada canal (id do canal -> título), no máximo
    // 4 consultas de guia ao mesmo tempo.
    val nowPlaying = mutableStateMapOf<String, String>()
    /**
     * Ids are added before the lookup starts and kept even when it fails or finds no current
     * entry, so each channel is asked at most once until resetBrowsing clears the set.
     */
    private val nowRequested = HashSet<String>()
    private val nowGate = Semaphore(4)

    // Esportes
    var sports by mutableStateOf<SportsAgenda?>(null)
        private set
    var sportsLoading by mutableStateOf(false)
        private set
    var sportFilter by mutableStateOf(Sport.ALL)
    /**
     * Epoch millis of the last successful agenda load. A value of zero always fails the freshness
     * check, so the next call loads.
     */
    private var sportsLoadedAt = 0L
    /**
     * A load that is already running is never restarted, not even with force.
     */
    private var sportsJob: Job? = null

    // Dia exibido no guia de programação
    var guideDay by mutableStateOf(0)

    // Busca
    var query by mutableStateOf("")
        private set
    var results by mutableStateOf(SearchResults())
        private set
    var searching by mutableStateOf(false)
        private set
    /**
     * Null means not fetched yet. A fetch that throws leaves it null, so the next caller tries
     * again; an empty answer is cached like any other.
     */
    private var allVod: List<VodItem>? = null
    private var allSeries: List<SeriesItem>? = null
    private var allLive: List<LiveChannel>? = null
    /**
     * Each new keystroke cancels this job, including while it waits in its debounce delay.
     */
    private var searchJob: Job? = null

    // Biblioteca (Minha Lista e Continuar assistindo)
    var favorites by mutableStateOf<List<SavedItem>>(emptyList())
        private set
    var history by mutableStateOf<List<SavedItem>>(emptyList())
        private set

    // TV ao vivo
    var focusedChannel by mutableStateOf<LiveChannel?>(null)
        private set
    var nowNext by mutableStateOf<List<EpgEntry>>(emptyList())
        private set
    /**
     * Only one focus guide lookup is kept; focusing another channel cancels the previous one.
     */
    private var epgJob: Job? = null

    // Guia de programação
    var guideChannel by mutableStateOf<LiveChannel?>(null)
        private set
    /**
     * Null while loading or when no guide is open; once the lookup answers it holds a list, which
     * may be empty.
     */
    var guide by mutableStateOf<List<EpgEntry>?>(null)
        private set

    // Detalhes e séries
    var openMovie by mutableStateOf<VodItem?>(null)
        private set
    var movieDetails by mutableStateOf<VodDetails?>(null)
        private set
    var openSeries by mutableStateOf<SeriesItem?>(null)
        private set
    var episodes by mutableStateOf<Map<Int, List<Episode>>>(emptyMap())
        private set
    /**
     * Left null until episodes arrive, then set to a season key that exists in episodes.
     */
    var season by mutableStateOf<Int?>(null)
    var episodesLoading by mutableStateOf(false)
        private set

    // Player
    var playing by mutableStateOf<PlayRequest?>(null)
        private set

    /** Aviso amigável pontual (ex.: "Adicionado à Minha Lista"). */
    var notice by mutableStateOf<String?>(null)

    private var updateJob: Job? = null
    /**
     * Reset to false on each enter, so the expiry notice can show again for the next account.
     */
    var expiryDismissed by mutableStateOf(false)

    /**
     * Scroll states live here rather than in composables, so they outlast section switches.
     * clearFocusMemory and category changes send them back to the first item.
     */
    val liveList = LazyListState()
    val movieGrid = LazyGridState()
    val seriesGrid = LazyGridState()

    /**
     * Exposes the container's shared client, so callers reuse its connections and its user agent
     * setting.
     */
    val http: OkHttpClient get() = container.http

    // Se há na tela algum elemento que pode receber o foco do controle remoto.
    val hasFocusTarget: Boolean get() = when {
        // An open detail or sub-page always counts. Otherwise LIVE, MOVIES and SERIES report true
        // only after something was focused or opened there; for example, MOVIES just after a
        // category change is false until a movie is opened.
        openMovie != null || openSeries != null || subPage != null -> true
        section == Section.LIVE -> focusedChannel != null
        section == Section.MOVIES -> lastMovieId != null
        section == Section.SERIES -> lastSeriesId != null
        else -> false
    }

    // ---- Inicialização e login ----

    private suspend fun start() {
        // A failed config fetch is swallowed: config stays null, no user agent is set, no update
        // is offered and the minimum-version gate is skipped, so startup continues to the session
        // check.
        val loaded = runCatching { container.config.refresh() }.getOrNull()
        config = loaded
        loaded?.userAgent?.let { container.setUserAgent(it) }
        // Both checks compare against this build's version code; an update is offered only
        // when an APK URL is also present.
        updateAvailable = loaded != null && loaded.latestVersionCode > BuildConfig.VERSION_CODE &&
            !loaded.apkUrl.isNullOrBlank()
        // Versão abaixo da mínima não entra: manda atualizar e para por aqui.
        if (loaded != null && loaded.minVersionCode > BuildConfig.VERSION_CODE) {
            screen = Screen.Update; return
        }

        // A saved session skips the choice step and logs in again with its stored credentials.
        val saved = container.sessions.load()
        if (saved == null) { screen = Screen.Login; return }

        loginStep = LoginStep.Form
        mode = saved.mode
        username = saved.username
        // This goes through the same handle as a typed login, with fromSaved changing how a
        // rejection is treated. screen stays on Splash until handle moves it to Main or Login.
        handle(container.login.login(saved.mode, saved.username, saved.password), fromSaved = true)
    }

    // Escolha do tipo de acesso: IPTV ou P2P.
    fun chooseMode(m: AccessMode) {
        // The choice is stored as the preferred mode, so the next launch's form starts with it.
        mode = m
        container.sessions.setPreferredMode(m)
        loginError = null
        loginStep = LoginStep.Form
    }

    /**
     * Pairing is stopped first, so no poll can log in after the user has left the form.
     */
    fun backToChoose() { stopPairing(); loginError = null; loginStep = LoginStep.Choose }

    fun switchAccessType() {
        // Clearing the preferred mode means the next launch starts the mode field at P2P. After
        // logout sets the Login screen, this shows the choice step rather than the form.
        container.sessions.setPreferredMode(null)
        logout()
        loginStep = LoginStep.Choose
    }

    // ---- "Entrar sem digitar": link com código ----
    // Pede um código ao servidor de pareamento e confere de 3 em 3 s. Na
    // aprovação recebe usuário/senha e executa o login normal. Sem servidor
    // de pareamento configurado, não faz nada.
    //
    // O ciclo não termina por falha: erro de rede só faz tentar de novo, e
    // um código vencido é trocado por outro.
    fun startPairing() {
        // Needs pairBase from config. A second call while the loop is active is ignored.
        val base = config?.pairBase ?: return
        if (pairJob?.isActive == true) return
        val client = PairingClient(container.http, base)
        pairJob = viewModelScope.launch {
            while (isActive) {
                // A thrown error and a null ticket are handled alike: any shown code is cleared
                // before the wait.
                val ticket = runCatching { client.start() }.getOrNull()
                if (ticket == null) {
                    pairTicket = null
                    delay(15_000)          // sem código: tenta depois
                    continue
                }
                pairTicket = ticket
                // The local deadline ends 5 s before the server's expiry. For example,
                // expiresInSec 300 gives 295 000 ms; with a check every 3 s, the 99th poll is the
                // last before a new ticket is requested.
                val deadline = System.currentTimeMillis() + ticket.expiresInSec * 1000L - 5_000
                var expired = false
                while (isActive && !expired) {
                    delay(3_000)
                    when (val s = runCatching { client.poll(ticket) }.getOrNull()) {
                        is PairStatus.Ready -> {
                            username = s.username
                            password = s.password
                            pairTicket = null
                            // login reads username and password from state, so they are written
                            // first. The sign-in runs in login's own coroutine, and this loop ends
                            // here.
                            login()
                            return@launch
                        }
                        // A server-side expiry and the local deadline end the inner loop the same
                        // way, and a new ticket is requested at once, without the 15 s wait.
                        PairStatus.Expired -> expired = true
                        else -> Unit      // pendente, ou erro de rede: segue
                    }
                    if (System.currentTimeMillis() > deadline) expired = true
                }
                // expirou na espera: cai fora e o while gera um código novo
            }
        }
    }

    fun stopPairing() { pairJob?.cancel(); pairJob = null; pairTicket = null }

    /**
     * The username is trimmed before validation and sending, but the password is sent exactly as
     * typed.
     */
    fun login() {
        if (busy) return
        val u = username.trim()
        if (u.isEmpty() || password.isEmpty()) { loginError = "Digite o usuário e a senha."; return }
        busy = true
        loginError = null
        viewModelScope.launch {
            try {
                handle(container.login.login(mode, u, password), fromSaved = false)
            } finally { busy = false }
        }
    }

    /**
     * Maps each LoginResult to the next screen. Only Success leaves the Login screen; every
     * failure sets a message and shows Login, even when the attempt started from Splash.
     */
    private fun handle(result: LoginResult, fromSaved: Boolean) {
        when (result) {
            is LoginResult.Success -> {
                stopPairing()
                // The session is saved before entering, so a restart can replay it even if
                // browsing fails later.
                container.sessions.save(result.session)
                password = ""
                enter(result.catalog, result.session)
            }
            LoginResult.NotFound -> {
                // Only a rejected saved session is erased; a rejected typed login leaves stored
                // sessions as they were.
                if (fromSaved) container.sessions.clear()
                loginError = if (fromSaved) "Seu acesso não foi aceito. Ele pode ter vencido: entre de novo ou fale com seu revendedor."
                else "Usuário ou senha incorretos, ou acesso vencido."
                screen = Screen.Login
            }
            // NoServers and NetworkError keep the saved session, so the next start tries it again.
            LoginResult.NoServers -> {
                loginError = when (mode) {
                    AccessMode.P2P -> "O acesso P2P ainda não está disponível neste app. Fale com seu revendedor."
                    AccessMode.IPTV -> "Nenhum servidor IPTV configurado. Fale com seu revendedor."
                }
                screen = Screen.Login
            }
            LoginResult.NetworkError -> {
                loginError = "Não foi possível conectar. Confira a internet e tente de novo."
                screen = Screen.Login
            }
        }
    }

    private fun enter(cat: Catalog, session: Session) {
        // The previous catalog is closed before the new one replaces it, and account is taken from
        // the new catalog.
        catalog?.close()
        catalog = cat
        account = cat.account
        // The key joins mode, provider id and username, so favorites and history are kept apart
        // per access mode, provider and user.
        library = LibraryStore(container.context, "${session.mode}:${session.providerId}:${session.username}")
        expiryDismissed = false
        refreshLibrary()
        // Runs after library is set, so favorites and history are reread from the new account.
        resetBrowsing()
        screen = Screen.Main
        // force makes openSection load home even when section already equals HOME from an earlier
        // account.
        openSection(Section.HOME, force = true)
    }

    /** Entra com um catálogo pronto, sem passar pelo login. */
    internal fun enterForPreview(cat: Catalog) {
        password = ""
        // The session built here feeds only enter's library key and is never saved, so nothing of
        // it survives a restart.
        enter(cat, Session(cat.account.mode, "exemplo", cat.account.username, ""))
    }

    fun logout() {
        // playing is cleared before the catalog is closed.
        playing = null
        catalog?.close(); catalog = null; library = null; account = null
        container.sessions.clear()
        // resetBrowsing runs after library is nulled, so favorites and history become empty lists.
        resetBrowsing()
        loginError = null
        screen = Screen.Login
    }

    /**
     * Cancels the home, sports and search jobs and empties every cache, including the full catalog
     * lists, so the next section load fetches fresh data. Favorites and history are reread from
     * whatever library is set at that moment.
     */
    private fun resetBrowsing() {
        live.reset(); movies.reset(); series.reset()
        homeJob?.cancel(); sportsJob?.cancel(); searchJob?.cancel()
        hero = null; heroDetails = null; topMovies = emptyList()
        newSeries = emptyList(); homeRows = emptyList(); recentMovies = emptyList()
        nowPlaying.clear(); nowRequested.clear(); closeGuide()
        sports = null; sportsLoadedAt = 0; sportFilter = Sport.ALL; query = ""; results = SearchResults()
        allVod = null; allSeries = null; allLive = null
        favorites = library?.favorites() ?: emptyList()
        history = library?.history() ?: emptyList()
        subPage = null
        clearFocusMemory()
        closeDetails()
    }

    private fun clearFocusMemory() {
        focusedChannel = null; nowNext = emptyList()
        lastMovieId = null; lastSeriesId = null; lastEpisodeId = null
        // requestScrollToItem does not suspend, so it can be called from this plain function; the
        // scroll is applied on the next layout pass.
        liveList.requestScrollToItem(0)
        movieGrid.requestScrollToItem(0)
        seriesGrid.requestScrollToItem(0)
    }

    // ---- Atualização ----

    fun startUpdate() {
        // Needs an apkUrl from config, and a download that is still running is not started again.
        val url = config?.apkUrl ?: return
        if (updateJob?.isActive == true) return
        // Without install permission nothing is downloaded: the system screen is opened, and the
        // user has to tap again afterwards.
        if (!container.updater.canInstall()) {
            updateMessage = "Libere \"Instalar apps desconhecidos\" para o Valbemex na tela que abriu e depois toque em Atualizar de novo."
            container.updater.openInstallPermission()
            return
        }
        updateMessage = null
        updateJob = viewModelScope.launch {
            updateProgress = 0f
            try {
                // Repassa o progresso só a cada 1%, ao terminar ou com valores negativos.
                var lastShown = 0f
                // Worked case: progress 0.004 and 0.009 stay under the 1% step from 0, while 0.012
                // passes and becomes lastShown. 1.0 always passes. A negative value also passes
                // and lowers lastShown, so the next non-negative value is shown at once.
                val file = container.updater.download(url) { p ->
                    if (p < 0f || p - lastShown >= 0.01f || p >= 1f) {
                        lastShown = p
                        updateProgress = p
                    }
                }
                // Install is reached only after download returns a file; any exception in either
                // step lands in the generic message below.
                container.updater.install(file)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled job ends without showing the download
                // error.
                throw e
            } catch (_: Exception) {
                updateMessage = "Não foi possível baixar a versão nova. Confira a internet e tente de novo."
            } finally { updateProgress = null }
        }
    }

    // ---- Navegação ----

    fun openSection(s: Section, force: Boolean = false) {
        // Sub-page, guide and details close even when the current section is chosen again. With
        // force the loaders still run, but each returns early if its data is already present.
        subPage = null; closeGuide(); closeDetails()
        if (s == section && !force) return
        section = s
        when (s) {
            Section.LIVE -> loadShelf(live, { it.liveCategories() }, { cat, id -> cat.liveChannels(id) })
            // Filmes e séries ganham as categorias virtuais de lançamentos e
            // mais bem avaliados no topo da lista.
            Section.MOVIES -> loadShelf(movies,
                { it.vodCategories() },
                { cat, id -> movieItems(cat, id) }, extraCategories = EXTRA_CATEGORIES)
            Section.SERIES -> loadShelf(series,
                { it.seriesCategories() },
                { cat, id -> seriesItems(cat, id) }, extraCategories = EXTRA_CATEGORIES)
            Section.HOME -> loadHome()
            // Nothing is loaded for this section.
            Section.MORE -> Unit
        }
    }

    /**
     * NEW_ID keeps the 300 movies with the highest added value. TOP_ID drops items whose rating
     * ratingOrNull cannot read, then keeps the 300 best rated. Both read the cached full list, so
     * the first opening pays for fetching every movie; any other id goes to the catalog.
     */
    private suspend fun movieItems(cat: Catalog, id: String): List<VodItem> = when (id) {
        NEW_ID -> everyMovie(cat).sortedByDescending { it.added }.take(300)
        TOP_ID -> everyMovie(cat).filter { ratingOrNull(it.rating) != null }
            .sortedByDescending { ratingOrNull(it.rating) }.take(300)
        else -> cat.vodItems(id)
    }

    /**
     * Same rules as movieItems, applied to series.
     */
    private suspend fun seriesItems(cat: Catalog, id: String): List<SeriesItem> = when (id) {
        NEW_ID -> everySeries(cat).sortedByDescending { it.added }.take(300)
        TOP_ID -> everySeries(cat).filter { ratingOrNull(it.rating) != null }
            .sortedByDescending { ratingOrNull(it.rating) }.take(300)
        else -> cat.seriesItems(id)
    }

    /**
     * Details are closed but section is kept, so closing the sub-page returns to the same section.
     */
    fun openSubPage(p: SubPage) {
        closeDetails()
        subPage = p
        when (p) {
            SubPage.SPORTS -> loadSports()
            // Favorites and history are reread from the library each time these pages open.
            SubPage.FAVORITES, SubPage.HISTORY -> refreshLibrary()
            else -> Unit
        }
    }

    fun closeSubPage() { subPage = null }

    /**
     * resetBrowsing empties every cache and shelf, so the forced reopen fetches the current
     * section from the catalog again.
     */
    fun reload() {
        resetBrowsing()
        openSection(section, force = true)
        notice = "Listas atualizadas."
    }

    // ---- Home ----

    // Listas completas do catálogo, montadas uma vez e guardadas até resetBrowsing.
    private suspend fun everyMovie(cat: Catalog): List<VodItem> =
        allVod ?: withContext(Dispatchers.Default) { app.valbemex.tv.everyMovie(cat) }.also { allVod = it }

    /**
     * Like everyMovie above, these call the top-level function of the same name. It must be fully
     * qualified because, inside the class, the plain name resolves to this member. The work runs
     * on Dispatchers.Default, and the result is stored in the cache field.
     */
    private suspend fun everySeries(cat: Catalog): List<SeriesItem> =
        allSeries ?: withContext(Dispatchers.Default) { app.valbemex.tv.everySeries(cat) }.also { allSeries = it }

    private suspend fun everyChannel(cat: Catalog): List<LiveChannel> =
        allLive ?: withContext(Dispatchers.Default) { app.valbemex.tv.everyChannel(cat) }.also { allLive = it }

    // Início: vitrine, mais bem avaliados, séries novas e filas das primeiras
    // categorias. Cada parte que falha vira lista vazia.
    private fun loadHome() {
        // hero doubles as the loaded flag: once it is set, home is not rebuilt until resetBrowsing
        // clears it. If there are no movies, hero stays null and each visit tries again. The
        // sports load at the end runs only when this guard passes.
        if (hero != null || homeJob?.isActive == true) return
        val cat = catalog ?: return
        homeJob = viewModelScope.launch {
            homeLoading = true
            try {
                val vod = runCatching { everyMovie(cat) }.getOrNull() ?: emptyList()
                val recent = withContext(Dispatchers.Default) { recentVod(vod) }
                // Top picks look at the first 300 recent movies, keep the rated ones, sort them by
                // rating and take 10. If none has a readable rating, the first 10 recent movies
                // are used instead.
                topMovies = recent.take(300).filter { ratingOrNull(it.rating) != null }
                    .sortedByDescending { ratingOrNull(it.rating) }.take(10)
                    .ifEmpty { recent.take(10) }
                hero = recent.firstOrNull()
                // Skips the hero, so the row holds recent positions 2 to 21 without repeating it.
                recentMovies = recent.drop(1).take(20)
                // A failed details lookup leaves heroDetails null without affecting the rest of
                // home.
                hero?.let { h -> heroDetails = runCatching { cat.vodDetails(h) }.getOrNull() }

                val shows = runCatching { everySeries(cat) }.getOrNull() ?: emptyList()
                // Only series with a non-blank cover are shown, newest 20 by added.
                newSeries = shows.filter { !it.cover.isNullOrBlank() }
                    .sortedByDescending { it.added }.take(20)

                // Only the first five categories of each kind feed the home rows; a failed
                // category fetch gives no rows for that kind.
                val movieCats = (runCatching { cat.vodCategories() }.getOrNull() ?: emptyList()).take(5)
                val seriesCats = (runCatching { cat.seriesCategories() }.getOrNull() ?: emptyList()).take(5)
                homeRows = withContext(Dispatchers.Default) { loadHomeRows(movieCats, seriesCats, cat) }
            } finally {
                homeLoading = false
            }
        }
        // Starts alongside the home job, not after it.
        loadSports()
    }

    // Agenda de esportes; reaproveitada por 10 minutos, a não ser que force.
    fun loadSports(force: Boolean = false) {
        val cat = catalog ?: return
        // Worked case: loaded 9 minutes ago gives 540 000 ms, under 600 000, so it is fresh. With
        // sportsLoadedAt at 0 the difference is the whole clock value, so it is never fresh.
        val fresh = System.currentTimeMillis() - sportsLoadedAt < 10 * 60 * 1000L
        if (!force && fresh && sports != null) return
        if (sportsJob?.isActive == true) return
        sportsJob = viewModelScope.launch {
            sportsLoading = true
            try {
                sports = withContext(Dispatchers.Default) { loadSportsAgenda(cat) }
                sportsLoadedAt = System.currentTimeMillis()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // The notice is shown only while the sports page is open, and the previous agenda
                // stays in place.
                if (subPage == SubPage.SPORTS) notice = "Não foi possível carregar a agenda de esportes."
            } finally { sportsLoading = false }
        }
    }

    fun search(text: String) {
        // query follows every keystroke, while results change only after the debounce.
        query = text
        searchJob?.cancel()
        val q = folded(text.trim())
        // The length check counts the folded, trimmed text, so a single letter clears the results
        // instead of searching.
        if (q.length < 2) { results = SearchResults(); searching = false; return }
        val cat = catalog ?: return
        searchJob = viewModelScope.launch {
            // Espera o usuário parar de digitar antes de buscar.
            delay(300)
            // searching turns on only after the debounce, so fast typing never shows the
            // indicator.
            searching = true
            try {
                val vod = runCatching { everyMovie(cat) }.getOrNull() ?: emptyList()
                val shows = runCatching { everySeries(cat) }.getOrNull() ?: emptyList()
                val chans = runCatching { everyChannel(cat) }.getOrNull() ?: emptyList()
                // Each list failing on its own becomes empty, so a search can still return matches
                // from the others.
                results = withContext(Dispatchers.Default) { buildSearchResults(vod, shows, chans, q) }
            } finally { searching = false }
        }
    }

    // ---- Biblioteca ----

    private fun refreshLibrary() {
        favorites = library?.favorites() ?: emptyList()
        history = library?.history() ?: emptyList()
    }

    /**
     * Compares keys against the in-memory list, so it reflects the last refreshLibrary.
     */
    fun isFavorite(item: SavedItem) = favorites.any { it.key == item.key }

    fun toggleFavorite(item: SavedItem) {
        // The Boolean tells whether the item is now in the list; with no library, nothing changes
        // and no notice is shown.
        val added = library?.toggleFavorite(item) ?: return
        refreshLibrary()
        notice = if (added) "Adicionado à Minha Lista." else "Removido da Minha Lista."
    }

    fun clearHistory() { library?.clearHistory(); refreshLibrary() }

    /**
     * Live items play as a one-channel list, so zapping wraps onto the same channel.
     */
    fun openSaved(item: SavedItem) {
        when (item.kind) {
            ItemKind.MOVIE -> openMovie(item.asVod())
            ItemKind.SERIES -> openSeries(item.asSeries())
            ItemKind.LIVE -> item.asChannel().let { ch ->
                play(ch.name, listOf(ch), 0, SavedItem.of(ch), source = { it.liveSource(ch) })
            }
            ItemKind.EPISODE -> {
                val ep = item.asEpisode()
                // Episodes resume from the position stored in the saved item itself, whereas
                // playMovie and playEpisode look it up in history.
                play("${item.seriesTitle ?: ""} · T${ep.season} E${ep.number}",
                    saved = item, startMs = item.positionMs,
                    source = { it.episodeSource(ep) })
            }
        }
    }

    fun saveProgress(req: PlayRequest, positionMs: Long, durationMs: Long) {
        // Nothing is recorded when the request carries no SavedItem or no library is open.
        var saved = req.saved ?: return
        val lib = library ?: return
        // Live items are recorded as they are, without position or duration; only on-demand items
        // store where playback stopped.
        if (!req.source.live) saved = saved.copy(positionMs = positionMs, durationMs = durationMs)
        lib.record(saved)
        refreshLibrary()
    }
    /**
     * Matched by key in history. Returns 0 for items never watched, which starts playback from the
     * beginning.
     */
    private fun resumeFrom(item: SavedItem): Long = history.firstOrNull { it.key == item.key }?.positionMs ?: 0L

    // ---- Prateleiras por categoria ----

    private fun <T> loadShelf(
        shelf: Shelf<T>,
        categories: suspend (Catalog) -> List<Category>,
        items: suspend (Catalog, String) -> List<T>,
        extraCategories: List<Category> = emptyList(),
    ) {
        // A non-empty category list counts as loaded. After a failure, categories become
        // extraCategories, which is non-empty for movies and series, so those shelves wait for a
        // reset; live, with no extras, retries on the next visit.
        if (shelf.categories.isNotEmpty()) return
        val cat = catalog ?: return
        // Any earlier job on this shelf is cancelled, so only one load writes into it.
        shelf.job?.cancel()
        shelf.job = viewModelScope.launch {
            shelf.loading = true
            try {
                // Já abre a primeira categoria da lista.
                val cats = categories(cat)
                shelf.categories = extraCategories + cats
                // The first real category is opened, not a virtual one, so the movie shelf lists
                // the virtual categories first while showing items from the catalog's first
                // category.
                val first = cats.firstOrNull()
                if (first != null) {
                    shelf.selected = first
                    shelf.items = items(cat, first.id)
                }
            } catch (e: CancellationException) { throw e
            } catch (_: Exception) {
                shelf.categories = extraCategories
                notice = "Não foi possível carregar o catálogo agora."
            } finally { shelf.loading = false }
        }
    }

    private fun <T> selectCategory(shelf: Shelf<T>, category: Category, items: suspend (Catalog, String) -> List<T>) {
        val cat = catalog ?: return
        // Choosing the same category again is ignored only when it has items; an empty one is
        // fetched again.
        if (shelf.selected == category && shelf.items.isNotEmpty()) return
        shelf.selected = category
        // Items are emptied at once, so the old category's items never show under the new
        // selection.
        shelf.items = emptyList()
        shelf.job?.cancel()
        shelf.job = viewModelScope.launch {
            shelf.loading = true
            try { shelf.items = items(cat, category.id) }
            catch (e: CancellationException) { throw e }
            catch (_: Exception) { notice = "Não foi possível abrir a categoria." }
            finally { shelf.loading = false }
        }
    }
    // Favoritos do TV ao vivo: os canais salvos na Minha Lista.
    fun selectLiveFavorites() {
        // A pending category load is cancelled, so its answer cannot replace the favorites list.
        live.job?.cancel(); live.loading = false
        live.selected = FAV_CATEGORY
        // Built from favorites as they are now; later toggles show here only when this is called
        // again.
        live.items = favorites.filter { it.kind == ItemKind.LIVE }.map { it.asChannel() }
        focusedChannel = null
        liveList.requestScrollToItem(0)
    }

    fun requestNowPlaying(channel: LiveChannel) {
        if (!nowRequested.add(channel.id)) return
        val cat = catalog ?: return
        viewModelScope.launch {
            // Requests queue on the semaphore. The time is read after the permit is granted, so a
            // queued request matches against the moment it actually runs.
            nowGate.withPermit {
                val now = System.currentTimeMillis() / 1000
                val epg = runCatching { cat.epg(channel, 2) }.getOrNull() ?: return@withPermit
                // The end is exclusive: with now at 1600, an entry from 1000 to 1600 does not
                // match, but one starting at 1600 does.
                epg.firstOrNull { it.start <= now && it.end > now }
                    ?.let { nowPlaying[channel.id] = it.title }
            }
        }
    }

    fun selectLiveCategory(category: Category) {
        // Focus and scroll reset only for a different category; picking the same one keeps the
        // position.
        if (live.selected != category) { focusedChannel = null; liveList.requestScrollToItem(0) }
        selectCategory(live, category) { cat, id -> cat.liveChannels(id) }
    }

    fun selectMovieCategory(category: Category) {
        if (movies.selected != category) { lastMovieId = null; movieGrid.requestScrollToItem(0) }
        selectCategory(movies, category) { cat, id -> movieItems(cat, id) }
    }

    fun selectSeriesCategory(category: Category) {
        if (series.selected != category) { lastSeriesId = null; seriesGrid.requestScrollToItem(0) }
        selectCategory(series, category) { cat, id -> seriesItems(cat, id) }
    }

    // ---- TV ao vivo ----

    fun onChannelFocused(channel: LiveChannel) {
        // The same channel is ignored, and nowNext is cleared at once so the previous channel's
        // guide is not shown.
        if (focusedChannel == channel) return
        focusedChannel = channel
        nowNext = emptyList()
        epgJob?.cancel()
        val cat = catalog ?: return
        epgJob = viewModelScope.launch {
            delay(450)   // espera o foco parar num canal antes de buscar o guia
            nowNext = runCatching { cat.epg(channel) }.getOrNull() ?: emptyList()
        }
    }

    fun openGuide(channel: LiveChannel) {
        // The channel and day change immediately; the entries follow when the lookup answers.
        guideChannel = channel
        guide = null
        guideDay = 0
        val cat = catalog ?: return
        viewModelScope.launch {
            val entries = runCatching { cat.epg(channel, 48) }.getOrNull() ?: emptyList()
            // Answers for a channel that is no longer shown are dropped; closeGuide sets
            // guideChannel to null, so late answers fail this check.
            if (guideChannel == channel) guide = entries
        }
    }

    fun closeGuide() {
        guideChannel = null; guide = null
    }

    fun playChannel(channel: LiveChannel, list: List<LiveChannel> = live.items,
                    listTitle: String? = live.selected?.name) {
        // An empty list falls back to the channel alone. indexOf returns -1 for a channel outside
        // the list, which is raised to 0.
        val channels = list.ifEmpty { listOf(channel) }
        // Focus and the now/next guide follow the channel being played.
        onChannelFocused(channel)
        play(channel.name, channels, channels.indexOf(channel).coerceAtLeast(0),
            SavedItem.of(channel), listTitle = listTitle, source = { it.liveSource(channel) })
    }

    /** Troca de canal dentro do player, dando a volta na lista. */
    fun zap(delta: Int) {
        val p = playing ?: return
        val list = p.channels?.takeIf { it.isNotEmpty() } ?: return
        // floorMod wraps in both directions: index 0, delta -1 and 12 channels give 11; index 11,
        // delta +1 gives 0.
        zapTo(Math.floorMod(p.index + delta, list.size))
    }

    /** Vai direto ao canal na posição indicada da lista atual. */
    fun zapTo(index: Int) {
        // An index outside the list is ignored, and the list title is carried over from the
        // current request.
        val p = playing ?: return
        val list = p.channels ?: return
        val channel = list.getOrNull(index) ?: return
        onChannelFocused(channel)
        play(channel.name, list, index, SavedItem.of(channel),
            listTitle = p.listTitle, source = { it.liveSource(channel) })
    }

    // ---- Vídeo sob demanda ----

    // Ids dos últimos itens abertos, para devolver o foco a eles.
    var lastMovieId by mutableStateOf<String?>(null)
        private set
    var lastSeriesId by mutableStateOf<String?>(null)
        private set
    var lastEpisodeId by mutableStateOf<String?>(null)
        private set

    /**
     * viewModelScope runs on Dispatchers.Main.immediate, so start can run synchronously up to its
     * first suspension while the constructor is still running. Placing this block after every
     * property means all state delegates exist by then.
     */
    init { viewModelScope.launch { start() } }

    fun openMovie(item: VodItem) {
        // Details are cleared at once, and a late answer is kept only if the same movie is still
        // open.
        openMovie = item
        lastMovieId = item.id
        movieDetails = null
        val cat = catalog ?: return
        viewModelScope.launch {
            val details = runCatching { cat.vodDetails(item) }.getOrNull()
            if (openMovie == item) movieDetails = details
        }
    }

    /**
     * With resume false, playback starts at 0 even when history holds a position.
     */
    fun playMovie(item: VodItem, resume: Boolean = true) {
        val saved = SavedItem.of(item)
        play(item.name, saved = saved, startMs = if (resume) resumeFrom(saved) else 0L,
            source = { it.vodSource(item) })
    }

    /** Posição salva para retomar (zero = o filme começa do início). */
    fun movieResumeMs(item: VodItem): Long = resumeFrom(SavedItem.of(item))

    /**
     * Clearing episodes, season and lastEpisodeId first keeps the previous series' data from
     * showing during the load.
     */
    fun openSeries(item: SeriesItem) {
        openSeries = item
        lastSeriesId = item.id
        lastEpisodeId = null
        episodes = emptyMap(); season = null
        val cat = catalog ?: return
        viewModelScope.launch {
            episodesLoading = true
            try {
                val all: SortedMap<Int, List<Episode>> =
                    withContext(Dispatchers.Default) { groupEpisodesBySeason(cat, item) }
                // A late answer for a series that is no longer open is dropped.
                if (openSeries != item) return@launch
                episodes = all
                // Abre na temporada do último episódio visto, se ela ainda existir.
                val resume = history.firstOrNull { it.kind == ItemKind.EPISODE && it.seriesId == item.id }
                // Worked case: with seasons 1 to 3 and a matching history episode in season 3,
                // season 3 opens. If the episode was in season 4, the first key is used instead,
                // which is 1 because SortedMap keys are ascending.
                season = resume?.season?.takeIf { it in all } ?: all.keys.firstOrNull()
                lastEpisodeId = resume?.id
            } catch (e: CancellationException) { throw e
            } catch (_: Exception) { notice = "Não foi possível carregar os episódios." }
            finally { if (openSeries == item) episodesLoading = false }
        }
    }

    /**
     * The position is looked up in history by this episode's key, so each episode resumes on its
     * own.
     */
    fun playEpisode(series: SeriesItem, ep: Episode) {
        lastEpisodeId = ep.id
        val saved = SavedItem.of(series, ep)
        play("${series.name} · T${ep.season} E${ep.number}", saved = saved,
            startMs = resumeFrom(saved), source = { it.episodeSource(ep) })
    }

    /**
     * lastMovieId, lastSeriesId and lastEpisodeId are kept, so focus can return to the item that
     * was open.
     */
    fun closeDetails() {
        openMovie = null; movieDetails = null
        openSeries = null; episodes = emptyMap(); season = null
    }

    /**
     * playing changes only once the source resolves. If resolving throws, the current request
     * stays and the notice names the title.
     */
    private fun play(title: String, channels: List<LiveChannel>? = null, index: Int = 0,
                     saved: SavedItem? = null, startMs: Long = 0L, listTitle: String? = null,
                     source: suspend (Catalog) -> PlaybackSource) {
        val cat = catalog ?: return
        viewModelScope.launch {
            try {
                val resolved = source(cat)
                playing = PlayRequest(title, resolved, channels, index, saved, startMs, listTitle)
            } catch (e: CancellationException) { throw e
            } catch (_: Exception) { notice = "Não foi possível abrir \"$title\"." }
        }
    }

    /**
     * Only clears the request; progress is recorded through saveProgress, not here.
     */
    fun closePlayer() { playing = null }
}
