/*
 * Builds a sports agenda from the catalog. It keeps live categories whose folded names match
 * sports terms, gathers their channels and fetches each channel's EPG concurrently. It then keeps
 * programs whose titles look like events and sorts them into live-now, later-today and tomorrow
 * lists. Titles and category names are folded before matching, so accents and case don't matter.
 */
package app.valbemex.tv.data

import java.util.Calendar
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

object SportsFinder {

    private val sportCategory = Regex("esport|sport|espn|premiere|combate|futebol|nba|ufc|dazn|tnt sports|band ?sports")

    /** categoria de esportes vs não (nome bate padrão) */
    fun isSportsCategory(c: Category): Boolean = sportCategory.containsMatchIn(c.name.folded())

    private val versus = Regex("\\s(x|vs\\.?|versus)\\s", RegexOption.IGNORE_CASE)

    /**
     * Checks run in order and the first match wins, so "NBA: Lakers x Celtics" is BASKETBALL, not
     * SOCCER. Only the versus test reads the raw title, and it ignores case.
     */
    fun classify(title: String): Sport {
        val f = title.folded()
        return when {
            Regex("nba|basquete|nbb|euroliga|wnba").containsMatchIn(f) -> Sport.BASKETBALL
            Regex("formula|f1|motogp|nascar|stock car|indy|rally|wec").containsMatchIn(f) -> Sport.MOTOR
            Regex("ufc|boxe|luta|mma|bellator|pfl|wwe").containsMatchIn(f) -> Sport.FIGHT
            Regex("tenis|atp|wta|roland|wimbledon").containsMatchIn(f) -> Sport.TENNIS
            versus.containsMatchIn(title) -> Sport.SOCCER
            else -> Sport.OTHER
        }
    }

    /** programa "é evento": confronto ou modalidade reconhecida */
    private fun isEvent(title: String): Boolean = versus.containsMatchIn(title) || classify(title) != Sport.OTHER

    suspend fun load(catalog: Catalog, nowSec: Long = System.currentTimeMillis() / 1000): SportsAgenda = coroutineScope {
        // Takes at most 6 categories, then at most 60 channels deduplicated by id. A category
        // whose channel fetch fails adds no channels.
        val cats = catalog.liveCategories().filter { isSportsCategory(it) }.take(6)
        val chans = cats.flatMap { c -> runCatching { catalog.liveChannels(c.id) }.getOrDefault(emptyList()) }
            .distinctBy { it.id }
            .take(60)

        // no máximo 6 consultas de EPG simultâneas
        val sem = Semaphore(6)
        // A failed EPG fetch yields an empty list, so the channel is still kept and later pairs
        // with null.
        val guides = chans.map { ch -> async { sem.withPermit { ch to runCatching { catalog.epg(ch, 12) }.getOrDefault(emptyList()) } } }.awaitAll()

        // End of today is 23:59:59 in the device's default time zone. Tomorrow's end is exactly
        // 86400 seconds later.
        val cal = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59) }
        val todayEnd = cal.timeInMillis / 1000L
        val tomorrowEnd = todayEnd + 86400L

        // Programs already ended are dropped. The same folded title at the same start on several
        // channels is kept once, from the first channel listed.
        val all = guides.flatMap { (ch, epg) ->
            epg.filter { it.end > nowSec && isEvent(it.title) }
                .map { SportEvent(it.title.trim(), ch, it.start, it.end, classify(it.title)) }
        }.distinctBy { it.title.folded() + it.start }.sortedBy { it.start }

        // The buckets don't overlap: anything started by now is live, and events after tomorrowEnd
        // fall out. The channels list pairs every fetched channel with the program airing now, or
        // null.
        SportsAgenda(
            liveNow = all.filter { it.start <= nowSec },
            laterToday = all.filter { it.start > nowSec && it.start <= todayEnd },
            tomorrow = all.filter { it.start > todayEnd && it.start <= tomorrowEnd },
            channels = guides.map { (ch, epg) -> ch to epg.firstOrNull { it.start <= nowSec && it.end > nowSec } },
        )
    }
}
