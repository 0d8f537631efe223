package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category

/**
 * Fetches the categories of one kind through the supplied `categories` fetcher.
 */
suspend fun categoriesOf(
    categories: suspend (Catalog) -> List<Category>,
    cat: Catalog,
): List<Category> = categories(cat)
