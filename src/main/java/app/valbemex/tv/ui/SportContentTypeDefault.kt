package app.valbemex.tv.ui

// contentType padrão: nenhum tipo por item.
internal val SportContentTypeDefault: (Any?) -> Nothing? = { null }
