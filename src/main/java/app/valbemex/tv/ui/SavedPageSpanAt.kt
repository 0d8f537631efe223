/*
 * Turns a span function that takes a saved item into the index-based span callback a lazy grid
 * needs. The grid's span scope is passed through unchanged.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import app.valbemex.tv.data.SavedItem

private class SavedPageSpanAt(private val span: (LazyGridItemSpanScope, SavedItem) -> GridItemSpan, private val items: List<SavedItem>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws instead of giving a span.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
