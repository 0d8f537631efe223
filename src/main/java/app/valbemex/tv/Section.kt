package app.valbemex.tv

/** The five sections of the main screen. */
enum class Section(val label: String) {
    /**
     * The label is shown to the user; declaration order gives the navigation order.
     */
    HOME("Início"),
    LIVE("Ao vivo"),
    MOVIES("Filmes"),
    SERIES("Séries"),
    MORE("Mais"),
}
