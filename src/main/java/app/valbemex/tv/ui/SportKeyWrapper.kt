package app.valbemex.tv.ui

import app.valbemex.tv.data.SportEvent

// Resolve a chave do item a partir do índice na lista.
internal class SportKeyWrapper(
    private val key: (SportEvent) -> Any,
    private val items: List<SportEvent>,
) : (Int) -> Any {
    /**
     * The index must fall within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
