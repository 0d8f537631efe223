/*
 * Renders the live channel screens (one list on phones, a category column plus a channel list and
 * an optional detail panel on TV), a per-channel guide page, and poster grids for movies and
 * series. All state is read from AppViewModel (shelves with loading, categories, selected and
 * items), and every click goes back through its methods. Each screen uses the same order of cases:
 * a spinner only when loading with no categories yet, an account message when there are no
 * categories, and otherwise the categories with a loading, empty or item area below. Lists restore
 * focus to the last used item through a FocusRequester and RestoreFocus, while movies and series
 * share the generic PosterShelf, which draws PosterCard, RatingBadge and ProgressLine.
 */
package app.valbemex.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.SubPage
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.SavedItem
import app.valbemex.tv.data.ratingOrNull
import coil.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Formata segundos de epoch como HH:mm. */
private val hourFormat = SimpleDateFormat("HH:mm", Locale("pt", "BR"))
/**
 * Seconds are multiplied by 1000 because Date takes milliseconds, and the shared formatter uses
 * the device's default time zone; for example, 3600 becomes Date(3_600_000), which prints "01:00"
 * in UTC.
 */
fun hhmm(sec: Long): String = hourFormat.format(Date(sec * 1000))

// ---------- Telefone: Live, lista única ----------

@Composable
fun LivePhone(vm: AppViewModel) {
    // The order of the when branches matters: a full-screen spinner appears only before any
    // categories exist, and once they do, reloads show the spinner under the chips so the chips
    // stay usable.
    val shelf = vm.live
    when {
        shelf.loading && shelf.categories.isEmpty() -> Loading()
        shelf.categories.isEmpty() -> Empty("Nenhum canal liberado para esta conta.")
        else -> {
            // Favorites are a pseudo category that lists the channels of My List, so its chip is
            // highlighted by comparing with that constant.
            val favSelected = shelf.selected == AppViewModel.FAV_CATEGORY
            // The chips stay on top while the area below switches between spinner, empty message
            // and channel list.
            Column(Modifier.fillMaxSize()) {
                CategoryChips(
                    shelf.categories,
                    shelf.selected,
                    // Chips extras antes das categorias: busca e favoritos.
                    {
                        // The search and favorites chips are passed as extra items ahead of the
                        // categories, and each has a fixed key, while the trailing lambda at the
                        // end handles picks from the regular categories.
                        item("buscar") {
                            FocusBox(
                                onClick = { vm.openSubPage(SubPage.SEARCH) },
                                modifier = Modifier,
                                background = C.surface2,
                            ) {
                                Text(
                                    "🔍  Buscar",
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                    color = C.text,
                                    fontSize = 14.sp,
                                )
                            }
                        }
                        item("favoritos") {
                            FocusBox(
                                onClick = { vm.selectLiveFavorites() },
                                modifier = Modifier,
                                background = if (favSelected) C.accent else C.surface2,
                            ) {
                                Text(
                                    "♥  Favoritos",
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                    color = C.text,
                                    fontSize = 14.sp,
                                )
                            }
                        }
                    },
                ) { vm.selectLiveCategory(it) }
                if (shelf.loading) Loading()
                else if (shelf.items.isEmpty()) {
                    // The favorites pseudo category gets its own hint, because an empty favorites
                    // list means nothing was saved yet, not that the category lacks channels.
                    Empty(
                        if (favSelected)
                            "Abra o Guia de um canal e toque no coração para guardar aqui."
                        else "Nenhum canal nesta categoria.",
                    )
                } else {
                    // The list state lives in the view model, so the scroll position survives
                    // leaving and reopening this screen, and LiveTv uses the same vm.liveList.
                    LazyColumn(
                        state = vm.liveList,
                        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 2.dp, bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Lazy list keys must be unique, so two channels with the same id in one
                        // category would make the list fail.
                        items(shelf.items, key = { it.id }) { channel -> LivePhoneItem(channel, vm) }
                    }
                }
            }
        }
    }
}

@Composable
fun ChannelLogo(ch: LiveChannel, modifier: Modifier) {
    // The rounded surface sits behind the logo, and ContentScale.Fit with 6dp padding keeps the
    // whole logo visible inside any box shape.
    Box(modifier.background(C.surface2, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
        AsyncImage(
            model = ch.icon,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().padding(6.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

// ---------- Guia de um canal: transmissão ao vivo + grade de hoje/amanhã ----------

@Composable
fun ChannelPage(vm: AppViewModel, ch: LiveChannel, isTv: Boolean) {
    // Back closes the guide and does not leave the screen.
    BackHandler { vm.closeGuide() }
    val play = remember { FocusRequester() }
    // Keyed on the channel id, so the play button takes focus again each time another channel's
    // guide opens; runCatching absorbs the exception that requestFocus can throw when the
    // requester is not yet attached.
    LaunchedEffect(ch.id) {
        runCatching { play.requestFocus() }
    }
    // Read once per recomposition, so it does not tick while the page stays unchanged; on-air
    // highlighting only updates when something recomposes.
    val nowSec = System.currentTimeMillis() / 1000
    // Fim do dia de hoje (23:59:59), em segundos.
    val endOfToday = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
    }.timeInMillis / 1000
    // A null guide means it is still loading, and the null flows through entries to the Loading
    // branch below.
    val guide = vm.guide
    val entries = guide?.filter {
        // Entries that have already ended are dropped, day 0 keeps anything starting by 23:59:59
        // today (including the show airing now), and day 1 keeps everything after that; for
        // example, at 22:00 a 23:30–00:30 show lands in "Hoje" and a 00:30 show in "Amanhã".
        it.end > nowSec && (if (vm.guideDay == 0) it.start <= endOfToday else it.start > endOfToday)
    }
    Column(Modifier.fillMaxSize()) {
        PageHeader(ch.name) { vm.closeGuide() }
        Row(
            Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            PrimaryButton(
                "▶  Assistir ao vivo",
                {
                    // The guide is closed before playback starts, so the player does not open on
                    // top of this page.
                    vm.closeGuide()
                    vm.playChannel(ch)
                },
                focusRequester = play,
                shape = RoundedCornerShape(50),
            )
            FavoriteButton(vm, SavedItem.of(ch))
            Text("Sem replay", color = C.muted, fontSize = 15.sp)
        }
        // The chip ids "0" and "1" are the guideDay values, and the click turns the chip id back
        // into that index with toInt.
        CategoryChips(
            listOf(Category("0", "Hoje"), Category("1", "Amanhã")),
            Category(vm.guideDay.toString(), if (vm.guideDay != 0) "Amanhã" else "Hoje"),
        ) { vm.guideDay = it.id.toInt() }
        if (entries == null) Loading()
        else if (entries.isEmpty()) {
            // Distinguishes a guide with programmes on other days (or only past ones) from a
            // channel that sent no guide at all.
            Empty(
                if (!guide.isNullOrEmpty()) "Sem programação para este dia."
                else "Este canal não tem programação informada.",
            )
        } else {
            LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The key joins start and title, so two entries with the same start time and title
                // would collide.
                items(entries, key = { "${it.start}-${it.title}" }) { entry ->
                    val onAir = entry.start <= nowSec
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(if (onAir) C.surface2 else C.surface, RoundedCornerShape(10.dp))
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            "${hhmm(entry.start)} – ${hhmm(entry.end)}",
                            color = if (onAir) C.accent else C.muted,
                            fontSize = 14.sp,
                        )
                        Text(
                            entry.title,
                            color = C.text,
                            fontSize = 15.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

// ---------- TV: Live, três colunas + painel de detalhes ----------

@Composable
fun LiveTv(vm: AppViewModel) {
    val shelf = vm.live
    when {
        shelf.loading && shelf.categories.isEmpty() -> Loading()
        shelf.categories.isEmpty() -> Empty("Nenhum canal liberado para esta conta.")
        else -> BoxWithConstraints(Modifier.fillMaxSize()) {
            // A coluna de detalhes só entra com 1000dp de largura ou mais.
            val showDetails = maxWidth >= 1000.dp
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The category column has a fixed width, while the channel list takes the
                // remaining width through weight.
                LazyColumn(
                    modifier = Modifier.width(230.dp).fillMaxHeight(),
                    contentPadding = PaddingValues(vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    items(shelf.categories, key = { "c${it.id}" }) { category ->
                        CategoryRow(vm, category, category == shelf.selected)
                    }
                }
                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                    when {
                        shelf.loading -> Loading()
                        shelf.items.isNotEmpty() -> {
                            // The requester is remembered only while the item branch stays
                            // composed, so a reload creates a new one.
                            val firstFocus = remember { FocusRequester() }
                            RestoreFocus(
                                state = vm.liveList,
                                index = shelf.items.indexOfFirst { it.id == vm.focusedChannel?.id },
                                requester = firstFocus,
                            )
                            LazyColumn(
                                state = vm.liveList,
                                contentPadding = PaddingValues(vertical = 4.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // Only the row of the focused channel carries the requester, so
                                // RestoreFocus can only return focus to that row.
                                items(shelf.items, key = { it.id }) { channel ->
                                    ChannelRow(
                                        vm,
                                        channel,
                                        if (channel.id == vm.focusedChannel?.id) Modifier.focusRequester(firstFocus)
                                        else Modifier,
                                    )
                                }
                            }
                        }
                        else -> Empty("Nenhum canal nesta categoria.")
                    }
                }
                if (showDetails) {
                    ChannelInfo(vm, Modifier.width(300.dp).fillMaxHeight())
                }
            }
        }
    }
}

/** Painel de detalhes da coluna livre: logo, nome e a
 *  programação do canal focado (agora/a seguir). */
@Composable
private fun ChannelInfo(vm: AppViewModel, modifier: Modifier) {
    // The panel follows vm.focusedChannel, so it changes as focus moves down the channel list.
    val channel = vm.focusedChannel
    Column(
        modifier
            .background(C.surface, RoundedCornerShape(14.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (channel == null) {
            Text("Escolha um canal", color = C.muted, fontSize = 16.sp)
            // This leaves the Column content early, so nothing below is drawn until a channel is
            // focused.
            return@Column
        }
        ChannelLogo(channel, Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        Text(
            channel.name,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = C.text,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Index 0 is labelled as the current show, and every later entry is labelled as coming
        // next.
        vm.nowNext.forEachIndexed { i, entry ->
            Column {
                Text(
                    if (i == 0) "AGORA" else "A SEGUIR",
                    color = if (i == 0) C.accent else C.muted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(entry.title, fontSize = 16.sp, color = C.text,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text("${hhmm(entry.start)} – ${hhmm(entry.end)}",
                    fontSize = 13.sp, color = C.muted)
            }
        }
        // Takes all the leftover height, which pushes the key hint to the bottom of the panel.
        Spacer(Modifier.weight(1f))
        Text("OK para assistir · ▲▼ troca de canal no player",
            fontSize = 13.sp, color = C.muted)
    }
}

/**
 * Devolve o foco ao item [index] quando a tela entra na composição,
 * rolando a lista até ele se estiver fora da área visível.
 */
@Composable
fun RestoreFocus(state: LazyListState, index: Int, requester: FocusRequester) {
    // Keyed on Unit, so this runs once per entry into composition, and later changes to index do
    // not move focus again.
    LaunchedEffect(Unit) {
        if (index < 0) return@LaunchedEffect
        val visible = state.layoutInfo.visibleItemsInfo.any { it.index == index }
        // The list only scrolls when the target is off screen, so an item that is already visible
        // does not make the list jump.
        if (!visible) state.scrollToItem(index)
        // Dá tempo para a listagem medir o item antes de cobrar o foco.
        delay(60)
        // runCatching keeps a requester that is still not attached after the delay from crashing.
        runCatching { requester.requestFocus() }
    }
}

/**
 * Same steps as the list version, applied to a grid state for the poster shelves.
 */
@Composable
fun RestoreFocus(state: LazyGridState, index: Int, requester: FocusRequester) {
    LaunchedEffect(Unit) {
        if (index < 0) return@LaunchedEffect
        val visible = state.layoutInfo.visibleItemsInfo.any { it.index == index }
        if (!visible) state.scrollToItem(index)
        // Dá tempo para a listagem medir o item antes de cobrar o foco.
        delay(60)
        runCatching { requester.requestFocus() }
    }
}

// ---------- Filmes e Séries: grade de pôsteres ----------

@Composable
fun MoviesSection(vm: AppViewModel, isTv: Boolean) {
    // Movies use the poster field for images, while series below use cover.
    val shelf = vm.movies
    PosterShelf(
        loading = shelf.loading,
        hasCategories = shelf.categories.isNotEmpty(),
        header = {
            CategoryChips(shelf.categories, shelf.selected) { vm.selectMovieCategory(it) }
        },
        emptyCategoryMessage = "Nenhum filme nesta categoria.",
        emptyAccountMessage = "Nenhum filme liberado para esta conta.",
        items = shelf.items,
        idOf = { it.id },
        gridState = vm.movieGrid,
        lastFocusedId = vm.lastMovieId,
        isTv = isTv,
        titleOf = { it.name },
        posterOf = { it.poster },
        ratingOf = { it.rating },
        onOpen = { vm.openMovie(it) },
    )
}

@Composable
fun SeriesSection(vm: AppViewModel, isTv: Boolean) {
    val shelf = vm.series
    PosterShelf(
        loading = shelf.loading,
        hasCategories = shelf.categories.isNotEmpty(),
        header = {
            CategoryChips(shelf.categories, shelf.selected) { vm.selectSeriesCategory(it) }
        },
        emptyCategoryMessage = "Nenhuma série nesta categoria.",
        emptyAccountMessage = "Nenhuma série liberada para esta conta.",
        items = shelf.items,
        idOf = { it.id },
        gridState = vm.seriesGrid,
        lastFocusedId = vm.lastSeriesId,
        isTv = isTv,
        titleOf = { it.name },
        posterOf = { it.cover },
        ratingOf = { it.rating },
        onOpen = { vm.openSeries(it) },
    )
}

/**
 * One generic body serves both movies and series, with item fields read through the accessor
 * lambdas, so this code does not depend on either item type.
 */
@Composable
private fun <T> PosterShelf(
    loading: Boolean,
    hasCategories: Boolean,
    header: @Composable () -> Unit,
    emptyCategoryMessage: String,
    emptyAccountMessage: String,
    items: List<T>,
    idOf: (T) -> String,
    gridState: LazyGridState,
    lastFocusedId: String?,
    isTv: Boolean,
    titleOf: (T) -> String,
    posterOf: (T) -> String?,
    ratingOf: (T) -> String?,
    onOpen: (T) -> Unit,
) {
    when {
        // The spinner fills the screen only before any categories exist; afterwards the header
        // stays and only the grid area reloads.
        loading && !hasCategories -> Loading()
        !hasCategories -> Empty(emptyAccountMessage)
        else -> Column(Modifier.fillMaxSize()) {
            header()
            when {
                loading -> Loading()
                items.isNotEmpty() -> {
                    val firstFocus = remember { FocusRequester() }
                    RestoreFocus(
                        state = gridState,
                        index = items.indexOfFirst { idOf(it) == lastFocusedId },
                        requester = firstFocus,
                    )
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(if (isTv) 76.dp else 128.dp),
                        state = gridState,
                        contentPadding = PaddingValues(
                            start = if (isTv) 12.dp else 6.dp,
                            top = 6.dp,
                            end = if (isTv) 12.dp else 6.dp,
                            bottom = 12.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(if (isTv) 12.dp else 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(if (isTv) 10.dp else 14.dp),
                    ) {
                        // Keys come from idOf and must be unique within the list.
                        items(items, key = { idOf(it) }) { item ->
                            PosterCard(
                                title = titleOf(item),
                                image = posterOf(item),
                                rating = ratingOf(item),
                                modifier = Modifier.fillMaxWidth(),
                                // O último pôster aberto recebe o foco de volta.
                                focusRequester = if (idOf(item) == lastFocusedId) firstFocus else null,
                                onClick = { onOpen(item) },
                            )
                        }
                    }
                }
                else -> Empty(emptyCategoryMessage)
            }
        }
    }
}

/** Pôster com título, selo de nota e linha de progresso opcional. */
@Composable
fun PosterCard(
    title: String,
    image: String?,
    rating: String? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
    progress: Float = 0f,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    // The content lambda receives the focus state, which is used below only to brighten the title.
    FocusBox(
        onClick = onClick,
        modifier = modifier,
        focusRequester = focusRequester,
        scale = 1.06f,
        background = Color.Transparent,
    ) { focused ->
        Column {
            // The background is drawn before the clip, and the clip rounds the corners of the
            // cropped image on top.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .background(C.surface2, RoundedCornerShape(10.dp))
                    .clip(RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // Placeholder com a inicial, por baixo da imagem.
                Text(
                    title.take(1).uppercase(),
                    modifier = Modifier.align(Alignment.Center),
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    color = C.line,
                )

                // Declared after the placeholder, so the loaded image covers the initial; with a
                // null or failed image, only the initial stays visible.
                AsyncImage(
                    model = image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )

                // The badge appears only when ratingOrNull gives a number, so null or unreadable
                // ratings show nothing.
                rating.ratingOrNull()?.let { RatingBadge(it, Modifier.align(Alignment.TopEnd).padding(6.dp)) }

                // Callers that leave progress at its default of 0 get no bar at all.
                if (progress > 0f) {
                    ProgressLine(progress, Modifier.align(Alignment.BottomStart))
                }
            }

            Text(
                title,
                modifier = Modifier.padding(horizontal = 2.dp, vertical = 6.dp),
                color = if (focused) C.text else C.text.copy(alpha = 0.92f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Estrela + nota, no estilo "★ 7.5". */
@Composable
fun RatingBadge(rating: Double, modifier: Modifier = Modifier) {
    Row(
        modifier
            .background(Color(0xCC060B0A), RoundedCornerShape(50))
            .padding(horizontal = 7.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(AppIcons.star, contentDescription = null, tint = C.accent, modifier = Modifier.size(12.dp))
        Spacer(Modifier.width(3.dp))
        // Whole numbers print without decimals and other values print with one decimal and a dot
        // in every locale; for example, 8.0 shows "8" and 7.46 shows "7.5".
        Text(
            if (rating % 1.0 == 0.0) rating.toInt().toString() else String.format(Locale.US, "%.1f", rating),
            color = C.accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Linha de progresso sobre o pôster. */
@Composable
fun ProgressLine(progress: Float, modifier: Modifier = Modifier) {
    // The translucent white track always spans the full width, and the accent bar fills part of
    // it.
    Box(
        modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(Color(0x66FFFFFF)),
    ) {
        Box(
            Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .fillMaxHeight()
                .background(C.accent),
        )
    }
}
