package app.valbemex.tv.ui

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.Screen
import app.valbemex.tv.Section
import app.valbemex.tv.SubPage

/** Raiz do app: a tela de [AppViewModel.screen] e os avisos. */
@Composable
fun AppRoot(vm: AppViewModel) {
    val context = LocalContext.current
    // TV quando o modo de interface é de televisão ou o aparelho tem o recurso leanback.
    val isTv = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION ||
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    MaterialTheme(colorScheme = darkColorScheme(primary = C.brand, background = C.bg, surface = C.surface)) {
        Box(Modifier.fillMaxSize().background(C.bg)) {
            when (vm.screen) {
                Screen.Splash -> GlowBackground(Modifier.fillMaxSize()) {
                    Box(Modifier.align(Alignment.Center)) { Logo(markSize = 56.dp, fontSize = 36) }
                }
                Screen.Login -> LoginScreen(vm)
                Screen.Main -> MainScreen(vm, isTv)
                Screen.Update -> UpdateScreen(vm)
            }
        }
    }
    // Cada aviso aparece uma vez e é limpo.
    LaunchedEffect(vm.notice) {
        vm.notice?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show(); vm.notice = null }
    }
}

@Composable
private fun MainScreen(vm: AppViewModel, isTv: Boolean) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val wide = maxWidth >= 900.dp
        val compact = maxWidth < 600.dp
        val playing = vm.playing
        if (playing != null) {
            PlayerScreen(vm, playing)
            return@BoxWithConstraints
        }
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Section.entries.forEach { s -> Chip(s.label, vm.section == s) { vm.openSection(s) } }
                IconAction(AppIcons.Search, SubPage.SEARCH.title) { vm.openSubPage(SubPage.SEARCH) }
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                val movie = vm.openMovie
                val series = vm.openSeries
                val guide = vm.guideChannel
                val sub = vm.subPage
                when {
                    movie != null -> MovieDetail(vm, movie, compact)
                    series != null -> SeriesDetail(vm, series, compact)
                    guide != null -> ChannelPage(vm, guide, isTv)
                    sub != null -> {
                        BackHandler { vm.closeSubPage() }
                        when (sub) {
                            SubPage.SEARCH -> SearchPage(vm, wide)
                            SubPage.SPORTS -> SportsPage(vm, wide)
                            SubPage.FAVORITES -> SavedPage(vm, wide, isHistory = false)
                            SubPage.HISTORY -> SavedPage(vm, wide, isHistory = true)
                            SubPage.SETTINGS -> SettingsPage(vm, wide)
                        }
                    }
                    else -> when (vm.section) {
                        Section.HOME -> HomeScreen(vm, isTv)
                        Section.LIVE -> if (isTv) LiveTv(vm) else LivePhone(vm)
                        Section.MOVIES -> MoviesSection(vm, isTv)
                        Section.SERIES -> SeriesSection(vm, isTv)
                        Section.MORE -> MorePage(vm, wide)
                    }
                }
            }
        }
        val account = vm.account
        if (vm.updateAvailable && !vm.updateDismissed) {
            val progress = vm.updateProgress
            ConfirmDialog(
                title = "Versão nova disponível",
                text = vm.updateMessage
                    ?: progress?.let { if (it < 0) "Baixando…" else "Baixando… ${(it * 100).toInt()}%" }
                    ?: vm.config?.updateNotes ?: "Atualize para ter as últimas melhorias.",
                confirm = "Atualizar",
                onConfirm = { vm.startUpdate() },
                onDismiss = { vm.updateDismissed = true },
            )
        } else if (account != null && !vm.expiryDismissed && account.expiresAt != null &&
            account.expiresAt - System.currentTimeMillis() / 1000 < EXPIRY_NOTICE_SEC
        ) {
            ConfirmDialog(
                title = "Sua assinatura",
                text = "Sua assinatura ${expiryText(account)}. Fale com seu revendedor para renovar.",
                confirm = "Entendi",
                onConfirm = { vm.expiryDismissed = true },
                onDismiss = { vm.expiryDismissed = true },
                showCancel = false,
            )
        }
    }
}

/** O aviso de vencimento aparece a partir de 7 dias antes. */
private const val EXPIRY_NOTICE_SEC = 7 * 86_400L

/** Atualização obrigatória: a versão instalada está abaixo da mínima. */
@Composable
private fun UpdateScreen(vm: AppViewModel) {
    GlowBackground(Modifier.fillMaxSize()) {
        Column(
            Modifier.align(Alignment.Center).widthIn(max = 560.dp).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Logo(markSize = 44.dp, fontSize = 30)
            Text("Atualização necessária", color = C.text, fontSize = 32.sp, fontWeight = FontWeight.Bold, fontFamily = display)
            Text("Esta versão do app não é mais aceita. Atualize para continuar assistindo.", color = C.muted, fontSize = 17.sp)
            vm.updateProgress?.let { p ->
                if (p < 0) LinearProgressIndicator(Modifier.fillMaxWidth(), color = C.accent)
                else {
                    LinearProgressIndicator({ p }, Modifier.fillMaxWidth(), color = C.accent)
                    Text("${(p * 100).toInt()}%", color = C.muted, fontSize = 15.sp)
                }
            }
            vm.updateMessage?.let { Text(it, color = C.warn, fontSize = 15.sp) }
            PrimaryButton("Atualizar", { vm.startUpdate() }, shape = RoundedCornerShape(50))
        }
    }
}
