/*
 * Adapts a per-episode content-type function to the index-based form that lazy lists take.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.Episode

class SeriesEpisodeContentType(private val contentType: (Episode) -> Any?, private val items: List<Episode>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
