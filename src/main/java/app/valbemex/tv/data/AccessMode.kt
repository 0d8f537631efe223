package app.valbemex.tv.data

/** Modos de aceso soportados. */
enum class AccessMode(val label: String) {
    /**
     * The label is the text shown for each mode.
     */
    P2P("P2P"),
    IPTV("IPTV"),
}
