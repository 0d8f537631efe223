/*
 * Zero-argument click action that calls the stored callback with its stored item.
 */
package app.valbemex.tv.ui

internal class PosterShelfClickAction(
    private val onClick: (Any) -> Unit,
    private val item: Any,
) : () -> Unit {
    override fun invoke() {
        onClick(item)
    }
}
