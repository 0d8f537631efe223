/*
 * Compose screens showing the details of a movie or a series, reading all state from AppViewModel
 * and sending every user action back to it. Both the system back press and the on-screen back icon
 * call closeDetails. The movie screen shows a backdrop header, metadata, play or resume buttons
 * and a favorite toggle, and moves focus to the play button. The series screen shows a header,
 * then season chips and an episode list driven by the model's loading flag, its season-to-episodes
 * map and its selected season.
 */
package app.valbemex.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.SavedItem
import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.VodItem
import app.valbemex.tv.data.ratingOrNull

/**
 * Whole seconds are found by integer division, so any sub-second remainder is dropped. Values of
 * an hour or more use h:mm:ss, others m:ss. For example, 3725000 ms gives s = 3725, shown as
 * 1:02:05, and 65000 ms gives 1:05.
 */
private fun clock(ms: Long): String {
    val s = ms / 1000
    return if (s >= 3600) String.format("%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60)
    else String.format("%d:%02d", s / 60, s % 60)
}

/**
 * The heart shape, its spoken description and its tint all come from the same fav flag, so they
 * always agree. A click only calls toggleFavorite.
 */
@Composable
fun FavoriteButton(model: AppViewModel, item: SavedItem) {
    val fav = model.isFavorite(item)
    // RoundedCornerShape(50) rounds each corner by 50 percent, so the fixed 52 dp content is drawn
    // as a circle. The lambda's parameter is ignored.
    FocusBox(
        onClick = { model.toggleFavorite(item) },
        shape = RoundedCornerShape(50),
        background = C.surface2,
        contentAlignment = Alignment.Center,
    ) { _ ->
        Box(Modifier.size(52.dp), contentAlignment = Alignment.Center) {
            Icon(
                if (fav) AppIcons.HeartFilled else AppIcons.heart,
                contentDescription = if (fav) "Tirar da Minha Lista" else "Pôr na Minha Lista",
                tint = if (fav) C.danger else C.text,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}

@Composable
fun MovieDetail(model: AppViewModel, item: VodItem, compact: Boolean) {
    BackHandler { model.closeDetails() }
    val playFocus = remember { FocusRequester() }
    // The effect is keyed on item.id, so it runs again when a different movie is shown.
    // runCatching discards the exception requestFocus throws when the requester is not yet
    // attached to a node.
    LaunchedEffect(item.id) { runCatching { playFocus.requestFocus() } }

    // d may be null while details are loading. Every read from it goes through ?. so the screen
    // still renders from the item alone, and the header falls back from the backdrop to the
    // poster.
    val d = model.movieDetails
    // A positive resume position changes the play label and adds a second button that starts from
    // the beginning.
    val resumeMs = model.movieResumeMs(item)

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
    ) {
        // The compact layout uses a taller header (300 dp against 260 dp) because it hides the
        // side poster below.
        Box(Modifier.fillMaxWidth().height(if (compact) 300.dp else 260.dp)) {
            AsyncImage(
                model = d?.backdrop ?: item.poster, contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
            )
            // The gradient runs from a translucent dark tint to the page background, so the bottom
            // of the image blends into the content under it.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(0f to Color(0x33060B0A), 1f to C.bg)
                )
            )
            Box(
                Modifier.padding(8.dp), contentAlignment = Alignment.TopStart
            ) { IconAction(AppIcons.Back, "Voltar", { model.closeDetails() }) }
        }

        Row(
            Modifier.padding(horizontal = if (compact) 16.dp else 24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            if (!compact) {
                Box(
                    Modifier.width(180.dp).aspectRatio(2f / 3f)
                        .background(C.surface2, RoundedCornerShape(14.dp))
                ) {
                    AsyncImage(
                        model = item.poster, contentDescription = null,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                    )
                }
            }
            Column(
                Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    item.name, color = C.text, fontSize = 28.sp,
                    fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis,
                    lineHeight = 33.sp, fontFamily = display,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    item.rating.ratingOrNull()?.let { RatingBadge(it) }
                    // listOfNotNull drops missing fields before joining. For example, year "2020",
                    // genre null and duration "1h 45m" give "2020 • 1h 45m". If all three are null
                    // the string is empty and no text is shown.
                    val meta = listOfNotNull(d?.year, d?.genre, d?.duration).joinToString(" • ")
                    if (meta.isNotEmpty())
                        Text(meta, color = C.muted, fontSize = 15.sp, maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // For example, resumeMs = 754000 gives the label "▶  Continuar de 12:34".
                    val playLabel = if (resumeMs > 0) "▶  Continuar de ${clock(resumeMs)}" else "▶  Assistir"
                    // The primary button calls playMovie with its default arguments. The "Do
                    // início" button passes resume = false explicitly.
                    PrimaryButton(playLabel, { model.playMovie(item) }, focusRequester = playFocus,
                        shape = RoundedCornerShape(50))
                    if (resumeMs > 0) {
                        SecondaryButton("Do início", { model.playMovie(item, resume = false) },
                            shape = RoundedCornerShape(50))
                    }
                    FavoriteButton(model, SavedItem.of(item))
                }
                d?.plot?.let {
                    Text(
                        it, color = C.text.copy(alpha = 0.9f),
                        fontSize = 16.sp, lineHeight = 23.sp,
                    )
                }
                d?.director?.let { Text("Direção: $it", color = C.muted, fontSize = 14.sp) }
                d?.cast?.let {
                    Text("Elenco: $it", color = C.muted, fontSize = 14.sp,
                        maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Unlike the movie screen, this one reads the cover, rating and plot straight from the item. The
 * compact flag only shrinks the cover, the title size and the plot's line limit.
 */
@Composable
fun SeriesDetail(model: AppViewModel, item: SeriesItem, compact: Boolean) {
    BackHandler { model.closeDetails() }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.padding(start = 4.dp, end = 16.dp, top = 4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            IconAction(AppIcons.Back, "Voltar", { model.closeDetails() })
            Spacer(Modifier.width(8.dp))
            Box(
                Modifier.width(if (compact) 96.dp else 130.dp)
                    .aspectRatio(2f / 3f)
                    .background(C.surface2, RoundedCornerShape(12.dp))
            ) {
                AsyncImage(model = item.cover, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            }
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    item.name, color = C.text, fontSize = if (compact) 22.sp else 26.sp, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis, fontFamily = display,
                )
                item.rating.ratingOrNull()?.let { RatingBadge(it) }
                item.plot?.let {
                    Text(
                        it, color = C.muted, fontSize = 14.sp, lineHeight = 20.sp,
                        maxLines = if (compact) 4 else 3, overflow = TextOverflow.Ellipsis,
                    )
                }
                FavoriteButton(model, SavedItem.of(item))
            }
        }

        Spacer(Modifier.height(10.dp))
        // The branches are checked in order, so the loading state wins even if episodes from an
        // earlier load are still present.
        when {
            model.episodesLoading -> Loading()
            model.episodes.isEmpty() -> Empty("Nenhum episódio disponível.")
            else -> {
                // One chip is made per key of the episodes map, in the map's iteration order. Each
                // season number becomes its id as a string, which the click handler turns back
                // with toInt.
                val seasons = model.episodes.keys.map { Category(it.toString(), "Temporada $it") }
                // If model.season is null or is not a key of the map, no chip is marked as
                // current.
                val currentSeason = seasons.firstOrNull { it.id == model.season?.toString() }
                CategoryChips(seasons, currentSeason) { model.season = it.id.toInt() }

                // A null or unknown season yields an empty list, so no episode rows are shown.
                val episodes = model.episodes[model.season].orEmpty()
                // When the last watched episode is not in this season, the first episode of the
                // season is used instead.
                val selectedEpisode = episodes.firstOrNull { it.id == model.lastEpisodeId }
                    ?: episodes.firstOrNull()
                val initialFocus = remember { FocusRequester() }
                // This branch only runs with episodes present, so the second key is true here. The
                // effect fires when the branch is entered or the series changes, and runCatching
                // ignores failure if nothing has attached initialFocus yet.
                LaunchedEffect(item.id, model.episodes.isNotEmpty()) {
                    runCatching { initialFocus.requestFocus() }
                }

                // associateBy keeps the last history entry for each key, which gives each episode
                // row a lookup instead of a scan of the history.
                val watchedMap = model.history.associateBy { it.key }

                LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying rows by episode id keeps each row's identity stable when the list
                    // changes. The call returns a function that is invoked with this item scope
                    // and the episode's index, found by indexOf.
                    items(episodes, key = { it.id }) { episode ->
                        SeriesEpisodeItem(episodes, model, item, selectedEpisode, initialFocus,
                            watchedMap
                        )(this, episodes.indexOf(episode))
                    }
                }
            }
        }
    }
}
