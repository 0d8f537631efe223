/*
 * Plays a PlayRequest full screen on one ExoPlayer that outlives zaps. Each request resets the URL
 * index and the error, and an effect keyed on the request and the index loads the URL at that
 * index, so a listener that bumps the index on failure makes the next URL load. A per-request
 * DisposableEffect attaches that listener and, on a zap or on exit, hands the position and
 * duration to vm.saveProgress. For live requests (channels not null) the PlayerView's controller
 * is off, and a key handler, a touch layer, a timed info bar and a channel panel take over input.
 */
package app.valbemex.tv.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.PlayRequest
import app.valbemex.tv.data.LiveChannel
import kotlinx.coroutines.delay

/**
 * Player em tela cheia: toca as URLs da fonte em ordem, troca de canal no ao vivo e grava a
 * posição no histórico ao sair.
 */
@Composable
fun PlayerScreen(vm: AppViewModel, req: PlayRequest) {
    val context = LocalContext.current
    // Null when the context chain holds no Activity, in which case every window and orientation
    // step below does nothing through the safe calls.
    val activity = remember(context) { context.findActivity() }
    // Remembered without a key, so the same player carries across zaps, and it is released only
    // when the screen leaves composition.
    val player = remember { ExoPlayer.Builder(context).build() }
    // Keyed on the request, so a zap starts again at the first URL of the new source.
    val urlIndex = remember(req) { mutableIntStateOf(0) }
    // Refreshed with the source's URL list on every recomposition and handed to the listener,
    // which needs the list to know where it ends.
    val urls = rememberUpdatedState(req.source.urls)
    // Reset per request, so a failed channel's message does not stay on screen for the next one.
    val error = remember(req) { mutableStateOf<String?>(null) }
    // Not keyed on the request, so an open channel panel stays open across a zap.
    val showList = remember { mutableStateOf(false) }
    val showInfo = remember { mutableStateOf(false) }
    // Each change of this counter restarts the 4-second hide timer below.
    val infoTick = remember { mutableIntStateOf(0) }
    // Empty for anything but live, but the code below checks req.channels itself to tell live from
    // non-live.
    val channels = req.channels.orEmpty()
    val focus = remember { FocusRequester() }
    // One listener per request, so that after a zap an error moves the current request's URLs.
    val listener = remember(req) { PlayerScreenListener(urlIndex, urls, error) }

    // Paisagem e barras do sistema escondidas enquanto o player está na tela.
    DisposableEffect(Unit) {
        val bars = activity?.window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        // The orientation to put back on dispose.
        val before = activity?.requestedOrientation
        bars?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        bars?.hide(WindowInsetsCompat.Type.systemBars())
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Built before onDispose, so restoring uses the window controller and the orientation
        // taken on entry.
        val restore = PlayerScreenOnDispose(bars, activity, before)
        onDispose {
            restore.dispose()
            player.release()
        }
    }
    // Ao trocar de pedido (zapping) ou sair, o pedido anterior vai para o histórico.
    DisposableEffect(req) {
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
            // ExoPlayer reports a negative TIME_UNSET duration while it is unknown, as with many
            // live streams, so the value is clamped to 0 before it is saved.
            vm.saveProgress(req, player.currentPosition, player.duration.coerceAtLeast(0L))
        }
    }
    // Re-runs on a new request or a new index: when the listener moves the index from 0 to 1, this
    // effect loads the second URL.
    LaunchedEffect(req, urlIndex.intValue) {
        // Past the last URL nothing more is loaded.
        val url = req.source.urls.getOrNull(urlIndex.intValue) ?: return@LaunchedEffect
        // A URL whose format no media source here plays (HLS without its module) fails like a
        // playback error, so the next URL is tried.
        try {
            // Starts at req.startMs, which is how a resumed item continues from its saved
            // position.
            player.setMediaItem(MediaItem.fromUri(url), req.startMs)
        } catch (e: IllegalStateException) {
            // Reported through the listener, so a throw here advances the index exactly as a
            // playback error would.
            listener.onPlayerError(PlaybackException(e.message, e, PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED))
            return@LaunchedEffect
        }
        player.prepare()
        player.playWhenReady = true
    }
    // Every request shows the info bar and takes key focus; requestFocus throws when the requester
    // is not attached yet, hence runCatching.
    LaunchedEffect(req) { reveal(showInfo, infoTick); runCatching { focus.requestFocus() } }
    // A new tick cancels the previous countdown, so the bar hides 4 s after the latest reveal.
    LaunchedEffect(infoTick.intValue) { delay(4_000); showInfo.value = false }
    // A first Back closes an open panel, and only a second one leaves the player.
    BackHandler { if (showList.value) showList.value = false else vm.closePlayer() }

    // Rebuilt per request so it holds the current channel list; it is only asked for live
    // requests, and false lets the event pass on.
    val keys = remember(req) { PlayerScreenKeyHandler(vm, channels, showList, showInfo, infoTick) }
    Box(
        Modifier.fillMaxSize().background(Color.Black)
            .focusRequester(focus)
            .onKeyEvent { req.channels != null && keys(it) }
            .focusable()
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // The factory runs once, so this single player is the one that every request
                    // plays on.
                    this.player = player
                    useController = req.channels == null
                    // On live the view neither shows controls nor takes focus, so remote keys stay
                    // with the Compose box around it.
                    isFocusable = req.channels == null
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        // A transparent layer over the video catches touches, because the PlayerView's own
        // controls are off here.
        if (req.channels != null) {
            // No toque, a tela faz o mesmo que o OK do controle.
            Box(
                Modifier.fillMaxSize().clickable(remember { MutableInteractionSource() }, null) {
                    // A single channel has nothing to switch to, so the panel is skipped and only
                    // the info bar appears.
                    if (channels.size > 1) showList.value = true else reveal(showInfo, infoTick)
                }
            )
        }
        error.value?.let {
            Text(it, Modifier.align(Alignment.Center).padding(24.dp), color = C.text, fontSize = 18.sp)
        }
        if (showInfo.value) {
            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color(0xCC060B0A)).padding(24.dp)
            ) {
                req.listTitle?.let { Text(it, color = C.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                Text(req.title, color = C.text, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = display)
                // Only the first two entries show: index 0 is labelled as now and index 1 as next.
                vm.nowNext.take(2).forEachIndexed { i, e ->
                    Text("${if (i == 0) "Agora" else "A seguir"} · ${hhmm(e.start)}  ${e.title}", color = C.muted, fontSize = 15.sp)
                }
            }
        }
        // With no channels the flag may be set, but nothing is drawn.
        if (showList.value && channels.isNotEmpty()) {
            val current = remember { FocusRequester() }
            LazyColumn(
                Modifier.width(420.dp).fillMaxHeight().background(Color(0xE6060B0A)),
                state = rememberLazyListState(req.index),
            ) {
                channelListPanelItems(channels, req, vm, { showList.value = false }, current)
            }
            // The 50 ms wait lets the list place its rows before focus is asked of the requester
            // passed to them; if that requester is not attached, the request fails quietly.
            LaunchedEffect(Unit) { delay(50); runCatching { current.requestFocus() } }
        }
    }
}

/** Linhas do painel de canais: tocar numa linha troca para ela e fecha o painel. */
internal fun LazyListScope.channelListPanelItems(
    list: List<LiveChannel>,
    req: PlayRequest,
    vm: AppViewModel,
    onClose: () -> Unit,
    current: FocusRequester,
) {
    // One row renderer shared by all items, called with the item scope and the index.
    val row = ChannelListPanelItem(list, req, vm, onClose, current)
    items(
        list.size,
        key = ChannelListPanelKey({ i, c -> "$i:${c.id}" }, list),
        contentType = ChannelListPanelContentType(list),
    ) { i -> row(this, i) }
}

/**
 * Walks the ContextWrapper base contexts until an Activity turns up; tailrec turns the walk into a
 * loop.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
