package app.valbemex.tv.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

// Pide foco en el botón de cancelar; si el nodo aún no está compuesto no rompe.
private class ConfirmDialogFocusRequest(private val cancel: FocusRequester) {
    suspend fun CoroutineScope.invoke() {
        // Any Throwable from requestFocus is discarded, so a failed request simply leaves focus
        // unchanged.
        try { cancel.requestFocus() } catch (e: Throwable) { }
    }
}
