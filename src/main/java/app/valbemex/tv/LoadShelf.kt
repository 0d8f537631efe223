package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.VodItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Monta uma estante: busca as categorias, antepõe "Todos" e os atalhos, seleciona a
 * primeira categoria e em seguida carrega os itens dela. Um cancelamento é repassado; as
 * demais exceções viram um [notice]. O spinner é desligado ao fim.
 *
 * @param shelf A estante a alimentar.
 * @param extras Os atalhos que vêm logo após "Todos" e antes das categorias reais.
 * @param categories Como buscar as categorias da seção.
 * @param cat O catálogo da sessão.
 * @param items Como buscar os itens de uma categoria do catálogo.
 */
suspend fun AppViewModel.loadShelf(
    shelf: Shelf<VodItem>,
    extras: List<Category>,
    categories: suspend (Catalog) -> List<Category>,
    cat: Catalog,
    items: suspend (Catalog, Category) -> List<VodItem>,
) {
    shelf.loading = true
    try {
        // Fetched off the caller's dispatcher. Shelf state is then written back on the caller's
        // context.
        val list = withContext(Dispatchers.Default) { categories(cat) }
        shelf.categories = if (list.isEmpty()) emptyList()
        else listOf(Category.ALL) + extras + list
        // With no categories, the load stops here: selected and items keep their previous values,
        // and finally still clears loading.
        val first = list.firstOrNull() ?: return
        shelf.selected = first
        shelf.items = withContext(Dispatchers.Default) { items(cat, first) }
    } catch (e: CancellationException) {
        // Rethrown before the generic catch so that cancelling the coroutine stops the load and
        // shows no notice.
        throw e
    } catch (_: Exception) {
        notice = "Não foi possível carregar a lista. Tente de novo."
    } finally {
        shelf.loading = false
    }
}
