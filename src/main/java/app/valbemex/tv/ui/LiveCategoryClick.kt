/*
 * Callable object that passes its stored category to vm.selectLiveCategory on each invocation.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.Category

internal class LiveCategoryClick(private val vm: AppViewModel, private val cat: Category) : () -> Unit { override fun invoke() { vm.selectLiveCategory(cat) } }
