package app.valbemex.tv

import android.app.Application

/** Creates the app-wide [AppContainer] on startup. */
class ValbemexApp : Application() {
    /**
     * Set only in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Built once per process, after super.onCreate so the application context is ready.
        container = AppContainer(this)
    }
}
