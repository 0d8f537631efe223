package app.valbemex.tv

import app.valbemex.tv.data.VodItem
import app.valbemex.tv.data.ratingOrNull
import java.util.Comparator

/** Ordena do maior avaliado para o menor; itens sem nota ficam no fim. */
internal class MovieRatingComparator : Comparator<VodItem> {
    /**
     * compareValues ranks null below any value. Swapping the arguments gives a descending order
     * with unrated items last.
     */
    override fun compare(a: VodItem, b: VodItem): Int =
        compareValues(b.rating.ratingOrNull(), a.rating.ratingOrNull())
}
