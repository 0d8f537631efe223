/*
 * Exposes platform constructors, casts, a dispatcher getter and two property setters as static
 * methods, so each framework object or field is reached through one call. Each method forwards its
 * arguments unchanged, keeps no state and needs no call order.
 */
package androidx.activity

import android.content.Context
import android.graphics.RenderNode
import android.media.session.MediaSession
import android.os.Bundle
import android.os.LocaleList
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowManager
import android.view.inputmethod.EditorBoundsInfo
import android.view.inputmethod.EditorInfo
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import java.util.Locale

object PlatformApiHelpers {
    @JvmStatic
    fun newRenderNode(name: String): RenderNode {
        return RenderNode(name)
    }

    @JvmStatic
    fun newMediaSession(context: Context, name: String, sessionInfo: Bundle): MediaSession {
        return MediaSession(context, name, sessionInfo)
    }

    @JvmStatic
    fun newLocaleList(locales: Array<Locale>): LocaleList {
        // The spread operator passes the array's elements as varargs, so their order becomes the
        // list's priority order.
        return LocaleList(*locales)
    }

    @JvmStatic
    fun asWindowInsetsAnimationControlListener(listener: Any?): WindowInsetsAnimationControlListener? {
        // The nullable cast passes null through but throws ClassCastException for a non-null
        // object that does not implement the listener interface.
        return listener as WindowInsetsAnimationControlListener?
    }

    @JvmStatic
    fun newEditorBoundsInfoBuilder(): EditorBoundsInfo.Builder {
        return EditorBoundsInfo.Builder()
    }

    @JvmStatic
    fun asOnBackInvokedCallback(callback: Any?): OnBackInvokedCallback? {
        // Same cast rule as the listener helper: null stays null, any other type throws.
        return callback as OnBackInvokedCallback?
    }

    @JvmStatic
    fun onBackInvokedDispatcherOf(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, mode: Int) {
        // The mode is stored as given, without range checks here.
        params.layoutInDisplayCutoutMode = mode
    }

    @JvmStatic
    fun setHintLocales(info: EditorInfo, locales: LocaleList) {
        info.hintLocales = locales
    }
}
