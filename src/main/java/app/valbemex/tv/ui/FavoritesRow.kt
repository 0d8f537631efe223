/*
 * Renders the saved-items section as a titled horizontal strip with one poster per entry in the
 * view model's favorites list, narrower when compact is true.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.valbemex.tv.AppViewModel

@Composable
internal fun LazyItemScope.FavoritesRow(pad: Dp, vm: AppViewModel, compact: Boolean) {
    TitledRow("Minha Lista", pad) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = pad),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying by each item's key keeps a poster tied to its entry as favorites are added or
            // removed; two entries with the same key would make the lazy row throw.
            items(vm.favorites, key = { it.key }) { item ->
                SavedPoster(vm, item, Modifier.width(if (compact) 120.dp else 150.dp))
            }
        }
    }
}
