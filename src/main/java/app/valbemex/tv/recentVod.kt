package app.valbemex.tv

import app.valbemex.tv.data.VodItem

/**
 * Recém-adicionados, por `added` desc. Só itens com poster; `added` ausente conta
 * como 0, então o VOD sem data vai pro fim.
 */
fun recentVod(vod: List<VodItem>): List<VodItem> =
    vod.filter { !it.poster.isNullOrBlank() }.sortedByDescending { it.added ?: 0L }
