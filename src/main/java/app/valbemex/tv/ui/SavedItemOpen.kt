/*
 * Forwards a saved item to the view model to open it.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.SavedItem

private fun SavedItemOpen(vm: AppViewModel, saved: SavedItem) { vm.openSaved(saved) }
