package app.valbemex.tv

/** Secondary pages, each with its title. */
enum class SubPage(val title: String) {
    /**
     * The title is shown as the page heading; entry order sets the menu order.
     */
    SEARCH("Buscar"),
    SPORTS("Esportes"),
    FAVORITES("Minha Lista"),
    HISTORY("Histórico"),
    SETTINGS("Ajustes e conta"),
}
