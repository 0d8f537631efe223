package app.valbemex.tv

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import app.valbemex.tv.data.AccessMode
import java.util.concurrent.TimeUnit
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.AppServer
import stubs.Stubs
import stubs.XtreamPanel

/** The app under test, with the stand-ins of stubs/ running and serving their own data. */
fun app(): ValbemexApp {
    // Stub state is reset on every call, because the stubs are shared by all tests.
    Stubs.start()
    AppServer.config = null
    AppServer.pairTtlSec = 300
    XtreamPanel.slowId = null
    // Every call returns the same application object.
    return ApplicationProvider.getApplicationContext()
}

/** Runs the main looper in 50 ms steps of its clock while the network answers, until [cond]. */
fun until(timeoutMs: Long = 30_000, what: String = "condition", cond: () -> Boolean) {
    // The timeout is measured in wall time, not in looper time.
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        // idleFor runs the tasks that become due within 50 ms; the short sleep lets network
        // threads answer in real time.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/**
 * [until] for a screen whose clock the test drives (autoAdvance off, so that a spinner's endless
 * animation never keeps the rule waiting): each step also advances the frames by 50 ms. State
 * changes are announced to the composition at each step too: Compose's own announcer runs on a
 * dispatcher whose pending work a sandbox reset between tests can drop.
 */
fun ComposeTestRule.untilUi(timeoutMs: Long = 30_000, what: String = "condition", cond: () -> Boolean) =
    until(timeoutMs, what) { Snapshot.sendApplyNotifications(); mainClock.advanceTimeBy(50); cond() }

fun ComposeTestRule.untilText(text: String, substring: Boolean = false) =
    untilUi(what = "text \"$text\"") { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** A view model over the app's real container, as MainActivity builds it. */
fun newVm(): AppViewModel = AppViewModel(app().container)

fun AppViewModel.loginAs(mode: AccessMode = AccessMode.IPTV, user: String = "maria", pass: String = "segredo123") {
    // The login screen appears only after the config has loaded, so chooseMode must wait for it.
    until(what = "login screen") { screen == Screen.Login }
    chooseMode(mode)
    username = user
    password = pass
    login()
    // Returns only once login succeeded; a rejected login ends in the timeout failure.
    until(what = "main screen") { screen == Screen.Main }
}
