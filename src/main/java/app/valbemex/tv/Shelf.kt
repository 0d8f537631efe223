package app.valbemex.tv

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.valbemex.tv.data.Category
import kotlinx.coroutines.Job

/**
 * Observable state of one catalogue list of [T]: its categories, the [selected] category,
 * the loaded [items] and a [loading] flag. [job] is the running load; [reset] cancels it
 * and clears the state.
 */
class Shelf<T> {
    var categories by mutableStateOf<List<Category>>(emptyList())
    var selected by mutableStateOf<Category?>(null)
    var items by mutableStateOf<List<T>>(emptyList())
    var loading by mutableStateOf(false)
    /**
     * Not observable state; replace it with each new load so reset can cancel it.
     */
    var job: Job? = null

    fun reset() {
        // Cancel first so a late result from the old load cannot refill the cleared lists.
        job?.cancel()
        categories = emptyList()
        selected = null
        items = emptyList()
        // Cleared last, so loading stays false even if a cancelled job never resets it.
        loading = false
    }
}
