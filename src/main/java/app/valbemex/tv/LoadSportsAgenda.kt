package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.SportsAgenda
import app.valbemex.tv.data.SportsFinder

/**
 * Busca a agenda de esportes do catálogo via SportsFinder.load.
 *
 * @param catalog Catálogo da sessão.
 * @return A agenda carregada.
 */
suspend fun loadSportsAgenda(catalog: Catalog): SportsAgenda = SportsFinder.load(catalog)
