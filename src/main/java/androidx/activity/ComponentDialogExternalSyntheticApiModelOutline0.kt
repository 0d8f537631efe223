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

/**
 * Each helper wraps one platform constructor, cast or setter. A type or member missing before a
 * given API level is then referenced only here, not in the calling classes.
 */
object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(name: String): RenderNode {
        return RenderNode(name)
    }

    @JvmStatic
    fun m(context: Context, name: String, sessionInfo: Bundle): MediaSession {
        return MediaSession(context, name, sessionInfo)
    }

    @JvmStatic
    fun m(locales: Array<Locale>): LocaleList {
        // The array is spread into the vararg constructor, so an empty array gives an empty
        // LocaleList.
        return LocaleList(*locales)
    }

    @JvmStatic
    fun m(listener: Any?): WindowInsetsAnimationControlListener? {
        // An unchecked cast: a null argument gives null, and an object of another type throws
        // ClassCastException.
        return listener as WindowInsetsAnimationControlListener?
    }

    @JvmStatic
    fun m(): EditorBoundsInfo.Builder {
        return EditorBoundsInfo.Builder()
    }

    @JvmStatic
    fun asOnBackInvokedCallback(callback: Any?): OnBackInvokedCallback? {
        // A null callback passes through as null. Any other non-matching type throws
        // ClassCastException.
        return callback as OnBackInvokedCallback?
    }

    @JvmStatic
    fun m(onBackInvokedDispatcher: ComponentDialog): OnBackInvokedDispatcher {
        return onBackInvokedDispatcher.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    fun m(params: WindowManager.LayoutParams, interpolator: Int) {
        params.layoutInDisplayCutoutMode = interpolator
    }

    @JvmStatic
    fun m(info: EditorInfo, locales: LocaleList) {
        info.hintLocales = locales
    }
}
