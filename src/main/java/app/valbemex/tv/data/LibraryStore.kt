package app.valbemex.tv.data

import android.content.Context
import org.json.JSONArray

/**
 * Biblioteca pessoal por conta: "Minha lista" (favoritos/salvos) e "Continuar assistindo"
 * (histórico com posição), ambos em SharedPreferences.
 *
 * Chaves isoladas por conta, num arquivo próprio para cada uma.
 */
class LibraryStore(context: Context, account: String) {
    // Nome do arquivo por conta (hash da conta).
    private val prefs = context.getSharedPreferences(
        "biblioteca-${account.hashCode().toUInt().toString(16)}",
        Context.MODE_PRIVATE,
    )

    /**
     * A missing key reads as "[]". Corrupt JSON yields an empty list, and entries that are not
     * objects or that SavedItem.from maps to null are skipped.
     */
    private fun read(key: String): List<SavedItem> = runCatching {
        val arr = JSONArray(prefs.getString(key, "[]"))
        (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(SavedItem::from) }
    }.getOrDefault(emptyList())

    private fun write(key: String, items: List<SavedItem>) {
        prefs.edit().putString(key, JSONArray().apply { items.forEach { put(it.toJson()) } }.toString()).apply()
    }

    // ---- Favoritos ----

    fun favorites(): List<SavedItem> = read("favoritos")

    /** Liga/desliga o item na lista; ao adicionar, põe no topo. Retorna o novo estado. */
    fun toggleFavorite(item: SavedItem): Boolean {
        val list = favorites()
        // Items are matched by key alone, so removal drops every entry sharing that key.
        val exists = list.any { it.key == item.key }
        val next = if (exists) list.filterNot { it.key == item.key }
        else listOf(item.copy(savedAt = System.currentTimeMillis())) + list
        write("favoritos", next)
        return !exists
    }

    // ---- Histórico / continuar assistindo ----

    fun history(): List<SavedItem> = read("historico")

    /**
     * Registra/atualiza o item no topo da lista (até 60 itens);
     * item quase terminado (>95%) volta ao início.
     */
    fun record(item: SavedItem) {
        // For example, with a duration of 100000 ms, a position of 96000 exceeds 95000 and is
        // stored as 0. A zero duration never counts as done.
        val done = item.durationMs > 0 && item.positionMs > item.durationMs * 0.95
        val entry = item.copy(positionMs = if (done) 0 else item.positionMs, savedAt = System.currentTimeMillis())
        val rest = history().filterNot { it.key == item.key }
        // The item moves to the front with no duplicates, and the oldest entries beyond 60 are
        // dropped.
        write("historico", (listOf(entry) + rest).take(60))
    }

    fun clearHistory() = write("historico", emptyList())
}
