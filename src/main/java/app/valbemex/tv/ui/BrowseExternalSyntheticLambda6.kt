package app.valbemex.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer

// Holds the arguments of a browse composable so it can be invoked again on recomposition.
class BrowseExternalSyntheticLambda6(
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val composable: Function2<*, *, *>,
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val items: List<*>,
    @JvmField val firstCallback: Function1<*, *>,
    @JvmField val gridState: LazyGridState,
    @JvmField val thirdText: String,
    @JvmField val thirdFlag: Boolean,
    @JvmField val secondCallback: Function1<*, *>,
    @JvmField val thirdCallback: Function1<*, *>,
    @JvmField val fourthCallback: Function1<*, *>,
    @JvmField val fifthCallback: Function1<*, *>,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : Function2<Composer, Int, Any?> {

    /**
     * Recomposition calls this with the current composer; every captured argument, including the
     * flag ints, is passed through unchanged so the secondary browse content is rebuilt with the
     * same inputs it was first called with.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        // The argument order must match restartBrowseContentSecondary exactly, since several
        // neighbours share a type and a swap would still compile.
        return restartBrowseContentSecondary(firstFlag, secondFlag, composable, firstText, secondText, items, firstCallback, gridState, thirdText, thirdFlag, secondCallback, thirdCallback, fourthCallback, fifthCallback, changedFlags, defaultFlags, composer, force)
    }
}
