package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category

/**
 * Monta as "category rows" da HOME: uma linha por categoria de VOD e de Séries,
 * com até 20 itens cada. Categorias vazias ou cuja busca falhou são puladas.
 */
suspend fun loadHomeRows(
    vodCats: List<Category>,
    serCats: List<Category>,
    cat: Catalog,
): List<HomeRow> {
    val out = mutableListOf<HomeRow>()
    for (c in vodCats) {
        // A failed fetch becomes null, so one bad category is skipped instead of aborting the
        // whole home; empty results also yield null and add no row.
        val items = runCatching { cat.vodItems(c.id) }.getOrNull()?.take(20)?.takeIf { it.isNotEmpty() }
        if (items != null) out += HomeRow(c.name.uppercase(), movies = items)
    }
    for (c in serCats) {
        val items = runCatching { cat.seriesItems(c.id) }.getOrNull()?.take(20)?.takeIf { it.isNotEmpty() }
        // Series rows get a prefix so they stay distinguishable from VOD rows with the same
        // category name.
        if (items != null) out += HomeRow("Séries • ${c.name.uppercase()}", series = items)
    }
    return out
}
