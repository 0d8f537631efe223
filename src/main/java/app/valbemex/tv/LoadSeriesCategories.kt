package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category

/** Carrega as categorias de séries do catálogo ativo. */
suspend fun loadSeriesCategories(catalog: Catalog): List<Category> {
    // Suspends until the catalog returns. Any failure reaches the caller.
    return catalog.seriesCategories()
}
