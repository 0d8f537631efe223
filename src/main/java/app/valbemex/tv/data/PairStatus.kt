package app.valbemex.tv.data

/** Estado de um código de pareamento. */
sealed class PairStatus {
    data class Ready(val username: String, val password: String) : PairStatus()
    data object Waiting : PairStatus()
    data object Expired : PairStatus()
}
