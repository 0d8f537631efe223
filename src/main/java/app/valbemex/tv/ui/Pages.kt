/*
 * Builds the Compose screens for the account menu, settings, saved items, search and the sports
 * agenda, all drawn from state held in AppViewModel. Each screen reads view-model properties
 * during composition and sends user actions back through view-model calls such as openSubPage,
 * closeSubPage, search or logout. MorePage and SettingsPage both return early without an account
 * and share expiryText for the subscription line. Actions that leave the account first set a
 * remembered flag, and ConfirmDialog runs the action only on confirm. ResultRow is the shared
 * titled horizontal list used by search, the sports channels and EventRow.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.BuildConfig
import app.valbemex.tv.SubPage
import app.valbemex.tv.data.AccountInfo
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.ItemKind
import app.valbemex.tv.data.Sport
import app.valbemex.tv.data.SportEvent

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ---- Conta ----

private val dayFormat = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))

// expiresAt is in epoch seconds.
fun expiryText(acc: AccountInfo): String {
    // A null expiry returns a fixed text before any date math, so accounts without a date never
    // reach the branches below.
    val exp = acc.expiresAt ?: return "sem data de vencimento"
    // Current time is brought to epoch seconds so it can be subtracted from expiresAt directly.
    val now = System.currentTimeMillis() / 1000
    // floorDiv rounds toward negative infinity, so an expiry 1 second in the past gives -1
    // (expired) instead of the 0 that plain division would give; 86_399 seconds ahead gives 0
    // ("vence hoje") and 90_000 gives 1 ("vence amanhã").
    val days = Math.floorDiv(exp - now, 86_400L)
    return when {
        // Date takes milliseconds, so seconds are multiplied by 1000; the date is formatted in the
        // device's default time zone.
        days < 0 -> "venceu em ${dayFormat.format(Date(exp * 1000))}"
        days == 0L -> "vence hoje"
        days == 1L -> "vence amanhã"
        // Branches are tested in order, so this one only covers 2 to 30 days, e.g. 10 gives "vence
        // em 10 dias"; 31 or more falls through to the full date.
        days <= 30 -> "vence em $days dias"
        else -> "vence em ${dayFormat.format(Date(exp * 1000))}"
    }
}

@Composable
fun MorePage(vm: AppViewModel, wide: Boolean) {
    // Without an account nothing is composed, including the logout dialog below.
    val account = vm.account ?: return
    // remember keeps the flag across recompositions; setting it to true is what makes the dialog
    // appear.
    var confirmLogout by remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (wide) 16.dp else 8.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Olá, ${account.username}",
            color = C.text,
            fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = display,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Text("Sua assinatura: ${expiryText(account)}", color = C.muted, fontSize = 17.sp)
        Spacer(Modifier.height(6.dp))

        // On narrow layouts widthIn runs before fillMaxWidth, so the rows fill the available width
        // but never beyond 720dp.
        val rowWidth = if (wide) Modifier.fillMaxWidth() else Modifier.widthIn(max = 720.dp).fillMaxWidth()
        MenuRow(AppIcons.Trophy, "Esportes", rowWidth) {
            vm.openSubPage(SubPage.SPORTS)
        }
        // Only this row overrides the default accent tint of its icon.
        MenuRow(AppIcons.HeartFilled, "Minha Lista", rowWidth, C.danger) {
            vm.openSubPage(SubPage.FAVORITES)
        }
        MenuRow(AppIcons.History, "Histórico", rowWidth) {
            vm.openSubPage(SubPage.HISTORY)
        }
        MenuRow(AppIcons.Settings, "Ajustes e conta", rowWidth) {
            vm.openSubPage(SubPage.SETTINGS)
        }
        // Logout is not called here; the row only raises the flag so the user must confirm in the
        // dialog.
        MenuRow(AppIcons.Logout, "Sair", rowWidth) { confirmLogout = true }
    }

    if (confirmLogout) {
        ConfirmDialog(
            title = "Sair da conta?",
            text = "Você volta para a tela de entrada. O tipo de acesso escolhido fica salvo neste aparelho.",
            confirm = "Sair",
            onConfirm = { confirmLogout = false; vm.logout() },
            onDismiss = { confirmLogout = false },
        )
    }
}

@Composable
private fun MenuRow(
    icon: ImageVector, label: String, modifier: Modifier, iconTint: Color = C.accent,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(22.dp)
    FocusBox(onClick, modifier, shape = shape, scale = 1.01f) {
        Row(
            Modifier.padding(horizontal = 20.dp, vertical = 22.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, null, Modifier.size(26.dp), iconTint)
            Spacer(Modifier.width(18.dp))
            // weight(1f) gives the label all remaining width, which pushes the chevron to the far
            // edge of the row.
            Text(label, Modifier.weight(1f), color = C.text, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
            Icon(AppIcons.Chevron, null, Modifier.size(20.dp), C.muted)
        }
    }
}

@Composable
fun ConfirmDialog(
    title: String, text: String, confirm: String,
    onConfirm: () -> Unit, onDismiss: () -> Unit, showCancel: Boolean = true,
) {
    // Back or a tap outside calls onDismiss, the same callback as the cancel button.
    Dialog(onDismissRequest = onDismiss) {
        val focusRequester = remember { FocusRequester() }
        // requestFocus throws if the requester is not yet attached to a composed node; runCatching
        // drops that failure so the dialog still opens, just without initial focus.
        LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
        Column(
            Modifier
                .fillMaxWidth()
                .background(C.surface, RoundedCornerShape(28.dp))
                .border(1.dp, C.line, RoundedCornerShape(28.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = C.text, fontSize = 28.sp, fontWeight = FontWeight.Bold,
                fontFamily = display, textAlign = TextAlign.Center)
            Text(text, color = C.muted, fontSize = 17.sp, textAlign = TextAlign.Center, lineHeight = 24.sp)
            Spacer(Modifier.height(4.dp))
            // The single focusRequester is attached to exactly one button, chosen by showCancel.
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                if (showCancel) {
                    // With a cancel option the initial focus goes to cancel, not to the confirm button.
                    FocusBox(
                        onDismiss,
                        shape = RoundedCornerShape(50),
                        background = C.surface2,
                        focusRequester = focusRequester,
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("Cancelar", Modifier.padding(horizontal = 24.dp, vertical = 12.dp), color = C.text)
                    }
                    PrimaryButton(confirm, onConfirm, shape = RoundedCornerShape(50))
                } else {
                    // Without a cancel button the confirm button takes the initial focus instead.
                    PrimaryButton(confirm, onConfirm, focusRequester = focusRequester,
                        shape = RoundedCornerShape(50))
                }
            }
        }
    }
}

// ---- Ajustes ----

@Composable
fun SettingsPage(vm: AppViewModel, wide: Boolean) {
    // Same early return as MorePage: the page is empty while no account is loaded.
    val account = vm.account ?: return
    var confirmSwitch by remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (wide) 12.dp else 0.dp),
    ) {
        PageHeader(SubPage.SETTINGS.title) { vm.closeSubPage() }
        Column(
            Modifier
                .padding(horizontal = 8.dp)
                .widthIn(max = 640.dp)
                .fillMaxWidth()
                .background(C.surface, RoundedCornerShape(22.dp))
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            InfoRow("Usuário", account.username)
            InfoRow("Tipo de acesso", account.mode.label)
            // Status is lowercased so matching ignores case, e.g. "Active" gives "Ativo" and
            // "BANNED" gives "Bloqueado"; unknown values are shown as received, in their own case,
            // and null shows a dash.
            val status = when (account.status?.lowercase()) {
                "active" -> "Ativo"
                "expired" -> "Vencido"
                "banned", "disabled" -> "Bloqueado"
                null -> "—"
                else -> account.status ?: "—"
            }
            InfoRow("Situação", status)
            // expiryText starts in lowercase for use inside a sentence, so the first letter is
            // raised here, e.g. "vence hoje" becomes "Vence hoje".
            InfoRow("Vencimento", expiryText(account).replaceFirstChar { it.uppercase() })
            // The screens row is left out entirely when maxConnections is null.
            account.maxConnections?.let { InfoRow("Telas", it.toString()) }
            InfoRow("Versão do app", BuildConfig.VERSION_NAME)
        }
        Spacer(Modifier.height(16.dp))
        Column(
            Modifier.padding(horizontal = 8.dp).widthIn(max = 640.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Reload and clear history run at once through method references; only switching the
            // access type asks for confirmation.
            SecondaryButton("Atualizar listas", onClick = vm::reload, modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(50))
            SecondaryButton("Limpar histórico", onClick = vm::clearHistory, modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(50))
            SecondaryButton("Trocar tipo de acesso (P2P / IPTV)", onClick = { confirmSwitch = true },
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50))
        }
    }

    if (confirmSwitch) {
        ConfirmDialog(
            title = "Trocar tipo de acesso?",
            text = "Você sai desta conta e volta para a escolha entre Conta P2P e Conta IPTV.",
            confirm = "Trocar",
            onConfirm = { confirmSwitch = false; vm.switchAccessType() },
            onDismiss = { confirmSwitch = false },
        )
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // The fixed 150dp label width lines values up in one column across rows, and top alignment
    // keeps a wrapped value level with its label.
    Row(verticalAlignment = Alignment.Top) {
        Text(label, Modifier.width(150.dp), color = C.muted, fontSize = 16.sp)
        Text(value, color = C.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

// ---- Minha Lista / Histórico ----

@Composable
fun SavedPage(vm: AppViewModel, wide: Boolean, isHistory: Boolean) {
    // The flag picks the list; both lists share the same header, empty state and grid.
    val list = if (isHistory) vm.history else vm.favorites
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        PageHeader(if (isHistory) SubPage.HISTORY.title else SubPage.FAVORITES.title) { vm.closeSubPage() }
        if (list.isEmpty()) {
            Empty(
                if (isHistory) "Você ainda não assistiu nada por aqui."
                else "Toque no coração de um filme, série ou canal para guardar aqui.",
            )
        } else {
            // Adaptive fits as many columns as the minimum cell width allows, so the smaller
            // minimum on wide layouts gives more, smaller cells per row.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(if (wide) 104.dp else 150.dp),
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys tie each cell's state to its item when the list changes; lazy grids reject
                // duplicate keys, so item.key must be unique within the list.
                items(list, key = { it.key }) { item ->
                    val onClick = { vm.openSaved(item) }
                    // Series pass null where movies pass their rating, and episodes are the only
                    // kind that receive the view model and the whole item instead of a click
                    // callback.
                    when (item.kind) {
                        ItemKind.LIVE -> ChannelCard(item.asChannel(), onClick)
                        ItemKind.MOVIE -> ItemCard(item.title, item.image, item.rating, onClick)
                        ItemKind.SERIES -> ItemCard(item.title, item.image, null, onClick)
                        ItemKind.EPISODE -> SavedPoster(vm, item, Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}

// ---- Busca ----

@Composable
fun SearchPage(vm: AppViewModel, wide: Boolean) {
    val keyFocus = remember { FocusRequester() }
    // Focus goes to the search field on first composition so typing can start at once; runCatching
    // drops the failure if the field is not attached yet.
    LaunchedEffect(Unit) { runCatching { keyFocus.requestFocus() } }
    val results = vm.results
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        Row(
            Modifier.fillMaxWidth().padding(end = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconAction(AppIcons.Back, "Voltar") { vm.closeSubPage() }
            TextField(
                value = vm.query,
                onValueChange = { vm.search(it) },
                modifier = Modifier.weight(1f).focusRequester(keyFocus),
                placeholder = { Text("Buscar", color = C.muted) },
                leadingIcon = { Icon(AppIcons.Search, null, tint = C.muted) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                shape = RoundedCornerShape(50),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = C.text,
                    unfocusedTextColor = C.text,
                    focusedContainerColor = C.surface,
                    unfocusedContainerColor = C.surface,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    cursorColor = C.accent,
                ),
            )
        }
        when {
            // Order matters: the spinner appears only while nothing is available to show, so
            // earlier results stay visible during a new search; a trimmed query under 2 characters
            // (e.g. " a ") shows the hint instead of results.
            vm.searching && results.isEmpty -> Loading()
            vm.query.trim().length < 2 -> Empty("Digite pelo menos 2 letras.")
            results.isEmpty -> Empty("Nada encontrado para \"${vm.query.trim()}\".")
            else -> LazyColumn(
                verticalArrangement = Arrangement.spacedBy(20.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
            ) {
                val cardWidth = if (wide) 110.dp else 150.dp
                if (results.movies.isNotEmpty()) item {
                    ResultRow("Filmes") {
                        // Keys combine a kind prefix with the id; they must be unique within each
                        // row, so repeated ids in one list would be rejected.
                        items(results.movies.size, key = { "m" + results.movies[it].id }) { i ->
                            val m = results.movies[i]
                            ItemCard(m.name, m.poster, m.rating, { vm.openMovie(m) }, cardWidth)
                        }
                    }
                }
                if (results.series.isNotEmpty()) item {
                    ResultRow("Séries") {
                        items(results.series.size, key = { "s" + results.series[it].id }) { i ->
                            val s = results.series[i]
                            ItemCard(s.name, s.cover, null, { vm.openSeries(s) }, cardWidth)
                        }
                    }
                }
                if (results.channels.isNotEmpty()) item {
                    ResultRow("Canais ao vivo") {
                        items(results.channels.size, key = { "c" + results.channels[it].id }) { i ->
                            val c = results.channels[i]
                            // The whole channel result list is passed along with the chosen
                            // channel.
                            ChannelCard(c, { vm.playChannel(c, results.channels) })
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun ResultRow(title: String, content: LazyListScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, Modifier.padding(horizontal = 16.dp), color = C.text,
            fontSize = 20.sp, fontWeight = FontWeight.Bold)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}

// ---- Esportes ----

@Composable
fun SportsPage(vm: AppViewModel, wide: Boolean) {
    // A null agenda means none is available, and the branch below picks between loading and
    // failure.
    val agenda = vm.sports
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        PageHeader(SubPage.SPORTS.title) { vm.closeSubPage() }
        // Chips come from every Sport except OTHER, with the enum name as the id, so valueOf maps
        // a clicked chip back to its Sport, e.g. id "ALL" sets Sport.ALL.
        CategoryChips(
            Sport.entries.filter { it != Sport.OTHER }
                .map { Category(it.name, it.label) },
            Category(vm.sportFilter.name, vm.sportFilter.label),
        ) { c -> vm.sportFilter = Sport.valueOf(c.id) }

        when {
            // Loading is shown only while there is no agenda and a load is still running; a
            // finished load with no agenda shows the error text.
            agenda == null && vm.sportsLoading -> Loading()
            agenda == null -> Empty("Não foi possível montar a agenda agora.")
            else -> {
                // The sport filter is applied to each time bucket separately; the channel row
                // below is never filtered.
                val live = agenda.liveNow.filtered(vm)
                val today = agenda.laterToday.filtered(vm)
                val tomorrow = agenda.tomorrow.filtered(vm)
                val cardWidth = if (wide) 290.dp else 330.dp
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    if (live.isNotEmpty()) item { EventRow("Ao vivo agora", live, cardWidth, vm) }
                    if (today.isNotEmpty()) item { EventRow("Mais hoje", today, cardWidth, vm) }
                    if (tomorrow.isNotEmpty()) item { EventRow("Amanhã", tomorrow, cardWidth, vm) }
                    // The empty message appears only when all three filtered buckets are empty,
                    // and the channels row can still follow it.
                    if (live.isEmpty() && today.isEmpty() && tomorrow.isEmpty()) item {
                        Empty("Nenhum jogo na agenda.")
                    }
                    if (agenda.channels.isNotEmpty()) item {
                        ResultRow("Canais de esportes") {
                            // Channels are stored as pairs and only the first element is used,
                            // keyed by its id.
                            items(agenda.channels.size, key = { agenda.channels[it].first.id }) { i ->
                                val ch = agenda.channels[i].first
                                // PlayAgendaChannel is called only when the card is clicked, and
                                // its result is invoked right away.
                                ChannelCard(ch, { PlayAgendaChannel(vm, ch, agenda).invoke() })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Sport.ALL returns the receiver list unchanged; any other filter keeps only events whose sport
 * equals the value the chips set.
 */
private fun List<SportEvent>.filtered(model: AppViewModel): List<SportEvent> =
    if (model.sportFilter == Sport.ALL) this else filter { it.sport == model.sportFilter }

@Composable
internal fun EventRow(title: String, events: List<SportEvent>, width: Dp, model: AppViewModel) {
    ResultRow(title) {
        // The key joins the channel id and the start value; lazy lists need unique keys, so two
        // events with the same channel and start would collide.
        items(events, key = { it.channel.id + it.start }) { event ->
            EventCard(event, width, model)
        }
    }
}
