package app.valbemex.tv

import app.valbemex.tv.data.VodItem
import java.util.Comparator

/** "Recentes": ordena os itens por data de adição (`added`), do mais novo ao mais antigo;
 *  itens sem data contam como 0. */
internal class MovieAddedComparator : Comparator<VodItem> {
    /**
     * Arguments are swapped to sort newest first. A missing date counts as 0, so undated items
     * sort last, e.g. 200, 100, null.
     */
    override fun compare(a: VodItem, b: VodItem): Int = (b.added ?: 0L).compareTo(a.added ?: 0L)
}
