package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category

/** Carrega as categorias de filmes do catálogo ativo. */
suspend fun loadVodCategories(catalog: Catalog): List<Category> {
    // Suspends until the catalog returns. Any failure reaches the caller.
    return catalog.vodCategories()
}
