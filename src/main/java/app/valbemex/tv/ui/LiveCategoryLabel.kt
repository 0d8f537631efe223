/*
 * Renders a category's name in the live list, capped at two lines with an ellipsis.
 */
package app.valbemex.tv.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.Shelf
import app.valbemex.tv.data.Category
import app.valbemex.tv.data.LiveChannel

@Composable
internal fun BoxScope.LiveCategoryLabel(cat: Category, shelf: Shelf<LiveChannel>, focused: Boolean) {
    // The category stays bright while it equals shelf.selected, even after focus has moved to
    // another entry.
    Text(cat.name, color = if (focused || shelf.selected == cat) C.text else C.muted, fontSize = 15.sp, modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp), maxLines = 2, overflow = TextOverflow.Ellipsis)
}
