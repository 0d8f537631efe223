/*
 * Callable object that hands its stored channel to vm.onChannelFocused on each invocation.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel

internal class ChannelFocusAction(private val vm: AppViewModel, private val ch: LiveChannel) : () -> Unit { override fun invoke() { vm.onChannelFocused(ch) } }
