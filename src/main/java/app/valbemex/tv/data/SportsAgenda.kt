package app.valbemex.tv.data

/**
 * Events fall into three separate lists; channels pairs each with a nullable current programme.
 */
data class SportsAgenda(
    val liveNow: List<SportEvent>,
    val laterToday: List<SportEvent>,
    val tomorrow: List<SportEvent>,
    /** Canais deportivos com o seu programa actual. */
    val channels: List<Pair<LiveChannel, EpgEntry?>>
)
