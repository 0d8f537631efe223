/*
 * Renders one grid cell of a poster shelf. It reads the item at the index through the supplied
 * title, image and rating functions and shows the results as a poster card.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

class PosterItemContent(
    private val items: List<Any>,
    private val title: (Any) -> String,
    private val image: (Any) -> String,
    private val rating: (Any) -> String,
    private val key: (Any) -> String,
    private val focusKey: String,
    private val restore: FocusRequester,
    private val onClick: (Any) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        PosterCard(
            title = title(item),
            image = image(item),
            rating = rating(item),
            focusRequester = if (key(item) == focusKey) restore else null,
            onClick = remember(onClick, item) { PosterShelfClickAction(onClick, item) }
        )
    }
}
