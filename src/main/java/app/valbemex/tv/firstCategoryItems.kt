package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category

/**
 * Loads the items of the given (first) category through the supplied `items` fetcher.
 */
suspend fun <T> firstCategoryItems(
    items: suspend (Catalog, String) -> T,
    cat: Catalog,
    first: Category,
): T = items(cat, first.id)
