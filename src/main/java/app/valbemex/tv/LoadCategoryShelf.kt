package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Carrega os itens de uma categoria na prateleira, marcando-a como
 *  carregando enquanto isso e mostrando um aviso se a carga falhar. */
suspend fun <T> loadCategoryShelf(
    shelf: Shelf<T>,
    model: AppViewModel,
    category: Category,
    items: suspend (Catalog, String) -> List<T>,
    catalog: Catalog,
) {
    shelf.loading = true
    try {
        shelf.items = withContext(Dispatchers.Default) {
            loadCategoryItems(items, catalog, category)
        }
    } catch (c: CancellationException) {
        throw c
    } catch (e: Exception) {
        model.notice = "Não foi possível carregar \"${category.name}\"."
    } finally {
        shelf.loading = false
    }
}
