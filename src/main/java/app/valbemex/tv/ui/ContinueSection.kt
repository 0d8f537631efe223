/*
 * Shows a titled horizontal row of saved posters, using the list, padding, compact flag and view
 * model given at construction. Calling the instance from inside a lazy list item emits the whole
 * row.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SavedItem

// Seção "Continuar assistindo": LazyRow de capas, com a chave de cada item salvo.
internal class ContinueSection(
    private val pad: Dp,
    private val continueList: List<SavedItem>,
    private val vm: AppViewModel,
    private val compact: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        TitledRow("Continuar assistindo", pad) {
            // The row's side padding reuses the same pad given to the title row, and posters sit
            // 12 dp apart.
            LazyRow(
                contentPadding = PaddingValues(horizontal = pad),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each item is keyed by its SavedItem key so Compose keeps item state matched when
                // the list changes. Duplicate keys make the lazy row throw, and every item has a
                // null contentType.
                items(count = continueList.size, key = { continueList[it].key }, contentType = { null }) { j ->
                    val saved = continueList[j]
                    // In compact mode posters are 120 dp wide instead of 150 dp.
                    SavedPoster(vm, saved, Modifier.width(if (compact) 120.dp else 150.dp))
                }
            }
        }
    }
}
