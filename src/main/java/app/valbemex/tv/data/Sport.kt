package app.valbemex.tv.data

/** Modalidades da agenda, com o rótulo dos filtros. */
enum class Sport(val label: String) {
    ALL("Todos"),
    SOCCER("Futebol"),
    BASKETBALL("Basquete"),
    MOTOR("Automobilismo"),
    FIGHT("Lutas"),
    TENNIS("Tênis"),
    OTHER("Outros"),
}
