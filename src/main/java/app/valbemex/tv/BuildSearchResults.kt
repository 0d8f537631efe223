package app.valbemex.tv

import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.SeriesItem
import app.valbemex.tv.data.VodItem
import app.valbemex.tv.data.folded

/** Filtra os três tipos de conteúdo pela busca e limita a 40 itens por tipo. */
fun buildSearchResults(
    vod: List<VodItem>,
    ser: List<SeriesItem>,
    ch: List<LiveChannel>,
    q: String,
): SearchResults = SearchResults(
    movies = vod.filter { folded(it.name).contains(q) }.take(40),
    series = ser.filter { folded(it.name).contains(q) }.take(40),
    channels = ch.filter { folded(it.name).contains(q) }.take(40),
)
