/*
 * Wraps the Hero composable as a callable lazy list item and passes the view model and compact
 * flag through unchanged.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.valbemex.tv.AppViewModel

// Item de destaque (Hero) da Home.
internal class HomeHeroItem(
    private val vm: AppViewModel,
    private val compact: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Hero(vm, compact)
    }
}
