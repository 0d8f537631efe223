package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Episode
import app.valbemex.tv.data.SeriesItem

import java.util.SortedMap

/** Episódios agrupados por temporada. */
suspend fun groupEpisodesBySeason(catalog: Catalog, item: SeriesItem): SortedMap<Int, List<Episode>> =
    catalog.episodes(item).groupBy { it.season }.toSortedMap()
