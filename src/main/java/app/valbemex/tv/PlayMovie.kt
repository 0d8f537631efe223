/*
 * Resolves a VodItem's playback source by delegating to the catalog's vodSource.
 */
package app.valbemex.tv

import app.valbemex.tv.data.Catalog
import app.valbemex.tv.data.PlaybackSource
import app.valbemex.tv.data.VodItem

suspend fun playMovie(catalog: Catalog, item: VodItem): PlaybackSource =
    catalog.vodSource(item)
