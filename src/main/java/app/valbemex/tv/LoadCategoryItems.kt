package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category

/** Carrega os itens de uma categoria de um tipo de mídia. */
suspend fun <T> loadCategoryItems(
    items: suspend (Catalog, String) -> T,
    catalog: Catalog,
    category: Category,
): T = items(catalog, category.id)
