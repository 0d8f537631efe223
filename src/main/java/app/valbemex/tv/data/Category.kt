package app.valbemex.tv.data

/** Categoria de um catálogo; o id vazio é lido pelo cliente como "sem filtro". */
data class Category(val id: String, val name: String) {
    companion object {
        val ALL = Category("", "Todos")
    }
}
