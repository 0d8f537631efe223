/*
 * Keys a movie by its id with an m prefix, so id 7 gives m7.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.data.VodItem

internal object MovieIdKey : (VodItem) -> Any {
    override fun invoke(it: VodItem): Any {
        return "m${it.id}"
    }
}
