package app.valbemex.tv.ui

import kotlin.jvm.internal.Lambda

/**
 * Stateless, so one shared INSTANCE serves every caller; it ignores its argument and always yields
 * null.
 */
class ChannelPageDefaultKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {

    override fun invoke(value: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = ChannelPageDefaultKey()
    }
}
