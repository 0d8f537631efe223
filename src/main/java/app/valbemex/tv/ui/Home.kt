/*
 * Builds the home screen from AppViewModel state: a loading placeholder first, then a lazy
 * vertical list of optional sections, and an empty state when none of them has content. HomeScreen
 * reads the view-model fields and derives filtered lists on each composition. Its helpers
 * (TitledRow, Hero, SportCard, SavedPoster) draw single pieces and send clicks back to view-model
 * methods such as playMovie, openMovie and openSaved. The tv flag picks sizes and paddings, and
 * its negation is passed on to the row builders.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.ItemKind
import app.valbemex.tv.data.SavedItem
import app.valbemex.tv.data.SportEvent
import coil.compose.AsyncImage

// ================= HOME =================
@Composable
fun HomeScreen(vm: AppViewModel, tv: Boolean) {
  val hero = vm.hero
  // The spinner appears only while nothing can be drawn yet, so a reload that already has a hero
  // or top movies keeps showing the list.
  if (vm.homeLoading && hero == null && vm.topMovies.isEmpty()) {
    Loading(); return
  }
  val pad = if (tv) 16.dp else 8.dp
  // Resume candidates are movies and episodes with a stored position above zero, kept in history
  // order; live items and unstarted titles are dropped.
  val continueWatching = vm.history.filter { (it.kind == ItemKind.MOVIE || it.kind == ItemKind.EPISODE) && it.positionMs > 0L }
  val sport = vm.sports
  // Live events come before later-today ones and the combined list is capped at 12; a null sports
  // value becomes an empty list through orEmpty.
  val sportsToday = sport?.let { it.liveNow + it.laterToday }.orEmpty().take(12)
  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.spacedBy(22.dp),
    contentPadding = PaddingValues(bottom = 16.dp),
  ) {
    if (hero != null) item { Hero(vm, tv) }
    // The result of ContinueSection is called with the item scope, so it must return a function of
    // that scope rather than draw on its own.
    if (continueWatching.isNotEmpty()) item { ContinueSection(pad, continueWatching, vm, !tv)(this) }
    // A sport card plays its event's channel.
    if (sportsToday.isNotEmpty()) item { todayRow(pad, sportsToday, !tv, vm) }
    if (vm.topMovies.isNotEmpty()) item { topMoviesRow(pad, vm, !tv) }
    // Capped at 15 and computed inside the builder, because the empty-state check below reuses it.
    val liveHistory = vm.history.filter { it.kind == ItemKind.LIVE }.take(15)
    if (liveHistory.isNotEmpty()) item { TitledRow("Ao vivo", pad) { LazyRow(contentPadding = PaddingValues(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
      // Lazy lists reject duplicate keys, so each SavedItem.key must be unique within the live
      // history shown.
      items(liveHistory, key = { it.key }) { SavedPoster(vm, it, Modifier.width(if (tv) 150.dp else 120.dp)) } } } }
    if (vm.recentMovies.isNotEmpty()) item { RecentMoviesRow(pad, vm, !tv)(this) }
    // Keys come from row titles, so titles must be unique within homeRows.
    items(vm.homeRows, key = { "row-" + it.title }) { r ->
      TitledRow(r.title, pad) { HomeRowContent(pad, r, !tv, vm) }
    }
    if (vm.favorites.isNotEmpty()) item { FavoritesRow(pad, vm, !tv) }
    // The empty state needs loading finished and no row at all: hero, top movies, sports, history,
    // server rows or favorites.
    if (hero == null && vm.topMovies.isEmpty() && sportsToday.isEmpty() && !vm.homeLoading &&
      continueWatching.isEmpty() && liveHistory.isEmpty() && vm.homeRows.isEmpty() && vm.favorites.isEmpty()) {
      // Shown only after loading ends, so an empty first load shows the spinner instead.
      item { EmptyHome() }
    }
  }
}

/**
 * Only the title gets the horizontal pad; content draws edge to edge and handles its own padding,
 * as the LazyRow contentPadding does.
 */
@Composable internal fun TitledRow(title: String, pad: Dp, content: @Composable () -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    Text(title, color = C.text, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = pad))
    content()
  }
}

@Composable fun Hero(model: AppViewModel, tv: Boolean) {
  // Returns without drawing if the hero was cleared between HomeScreen's check and this call.
  val m = model.hero ?: return
  val details = model.heroDetails
  val h = if (tv) 440.dp else 320.dp
  Box(Modifier.fillMaxWidth().height(h), contentAlignment = Alignment.TopStart) {
    // Uses the details backdrop when loaded; while heroDetails is null it falls back to the plain
    // poster.
    AsyncImage(model = details?.backdrop ?: m.poster, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
    // The gradient darkens toward the bottom and ends in C.bg, so the image fades into the page
    // behind the text.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0f to Color(0x55060B0A), 0.45f to Color(0x99060B0A), 1f to C.bg)))
    Column(Modifier.align(Alignment.BottomStart).padding(horizontal = if (tv) 16.dp else 28.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
      Text("EM DESTAQUE", color = C.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp,
        modifier = Modifier.background(C.brandSoft.copy(alpha = .8f), RoundedCornerShape(50)).border(1.dp, C.accent.copy(alpha = .4f), RoundedCornerShape(50)).padding(horizontal = 14.dp, vertical = 6.dp))
      Text(m.name, color = C.text, fontSize = if (tv) 30.sp else 36.sp, fontWeight = FontWeight.Bold, fontFamily = display, maxLines = 3, overflow = TextOverflow.Ellipsis, lineHeight = if (tv) 34.sp else 40.sp)
      // Only non-null parts are joined: year "2020" with no genre gives "2020", and when both are
      // null the text is empty and the line is skipped.
      val meta = listOfNotNull(details?.year, details?.genre).joinToString(" • ")
      if (meta.isNotEmpty()) Text(meta, color = C.muted, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
      details?.plot?.let { Text(it, color = C.text.copy(alpha = .85f), fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 21.sp) }
      Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Play starts the movie directly; Details opens its page instead.
        PrimaryButton("▶  Assistir", { model.playMovie(m) }, shape = RoundedCornerShape(50))
        SecondaryButton("Detalhes", { model.openMovie(m) }, shape = RoundedCornerShape(50))
      }
    }
  }
}

// ================= SPORT CARD =================
@Composable fun SportCard(e: SportEvent, modifier: Modifier, onClick: () -> Unit) {
  // SportEvent times are compared in epoch seconds, so the wall clock is divided by 1000; an event
  // counts as live from its start until its end.
  val now = System.currentTimeMillis() / 1000
  val live = e.start <= now && now < e.end
  // The value FocusBox passes to its content is ignored, so the card looks the same whether
  // focused or not.
  FocusBox(onClick, modifier.height(170.dp), shape = RoundedCornerShape(22.dp), background = C.brandSoft.copy(alpha = .55f), border = C.line) { _ ->
    Box(Modifier.fillMaxSize()) {
      Box(Modifier.fillMaxSize().background(Brush.linearGradient(listOf(C.brandSoft, C.surface))))
      // badge
      if (live) Text("AO VIVO", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(14.dp).background(Color(0xFFD9406E), RoundedCornerShape(50)).padding(horizontal = 14.dp, vertical = 7.dp))
      else Text(hhmm(e.start), color = C.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(14.dp).background(Color(0xCC060B0A), RoundedCornerShape(50)).padding(horizontal = 14.dp, vertical = 7.dp))
      ChannelLogo(e.channel, Modifier.align(Alignment.TopEnd).padding(14.dp).size(64.dp, 44.dp))
      Column(Modifier.align(Alignment.BottomStart).padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
        Text(e.title, color = C.text, fontSize = 19.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 23.sp)
        // The subtitle joins the channel name with the start and end times, each formatted by
        // hhmm.
        Text(e.channel.name + " · " + hhmm(e.start) + "–" + hhmm(e.end), color = C.muted, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
      }
      // The progress bar needs end > start, which keeps the division off zero and off negative
      // spans. Example: start 1000, end 4600, now 2800 gives 1800 / 3600 = 0.5. A live event has
      // not ended, so the ratio stays below 1.
      if (live && e.end > e.start) ProgressLine(((now - e.start).toFloat() / (e.end - e.start)), Modifier.align(Alignment.BottomStart))
    }
  }
}

// ================= SAVED POSTER =================
@Composable fun SavedPoster(vm: AppViewModel, s: SavedItem, modifier: Modifier) {
  // Episodes show the series title plus season and episode; with a null seriesTitle, season 2
  // episode 5 becomes " · T2E5", and any other kind uses its own title.
  val title = if (s.kind == ItemKind.EPISODE) "${s.seriesTitle ?: ""} · T${s.season}E${s.number}" else s.title
  // The saved progress drives the poster's progress display, and a click reopens the item through
  // openSaved.
  PosterCard(title, s.image, null, modifier, s.progress, onClick = { vm.openSaved(s) })
}
