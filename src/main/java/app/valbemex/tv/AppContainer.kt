package app.valbemex.tv

import android.content.Context
import app.valbemex.tv.data.ConfigRepository
import app.valbemex.tv.data.LoginResolver
import app.valbemex.tv.data.SessionStore
import app.valbemex.tv.data.p2p.P2PRegistry
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Objetos do app inteiro, criados uma vez por [ValbemexApp]. */
class AppContainer(val context: Context) {
    @Volatile
    private var userAgent = "Valbemex/${BuildConfig.VERSION_NAME}"

    /** Um só cliente HTTP; o User-Agent vem da configuração ([setUserAgent]). */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
        }
        .build()

    fun setUserAgent(text: String) { userAgent = text }

    val config = ConfigRepository(context, http)
    val sessions = SessionStore(context)
    val login = LoginResolver(http, config, P2PRegistry(http))
    val updater = Updater(context, http)
}
