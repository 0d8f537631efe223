package app.valbemex.tv.data

import android.content.Context
import app.valbemex.tv.BuildConfig
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

class ConfigRepository(
    private val context: Context,
    private val http: OkHttpClient,
) {
    private val prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE)

    @Volatile
    private var cached: AppConfig? = null

    /**
     * Carrega a configuração com tolerância a falhas:
     *  1) tenta em rede;
     *  2) se falhar, usa o snapshot salvo do último acesso bom;
     *  3) se não houver snapshot, usa o assets/default-config.json empacotado.
     *
     * Listas iptv/p2p vazias na config obtida são completadas com as do arquivo empacotado.
     */
    suspend fun refresh(): AppConfig {
        val bundled = context.assets.open("default-config.json")
            .bufferedReader().use { it.readText() }
            .let(AppConfig::parse)

        val remote: AppConfig? = BuildConfig.CONFIG_URL.toHttpUrlOrNull()?.let { url ->
            runCatching {
                val text = getText(http, url)
                // The snapshot is saved only after parsing succeeds, so an unparsable response
                // never replaces the last good one.
                AppConfig.parse(text).also { prefs.edit().putString(KEY, text).apply() }
            }.getOrNull()
        }

        val loaded = remote
            ?: prefs.getString(KEY, null)?.let { runCatching { AppConfig.parse(it) }.getOrNull() }

        // The remote config or snapshot has empty iptv/p2p lists filled from the bundled file. The
        // bundled config is used unchanged when neither loads.
        val result = loaded?.let { withDefaults(it, bundled) } ?: bundled

        cached = result
        return result
    }

    private fun withDefaults(remote: AppConfig, bundled: AppConfig): AppConfig =
        remote.copy(
            iptv = remote.iptv.ifEmpty { bundled.iptv },
            p2p = remote.p2p.ifEmpty { bundled.p2p },
        )

    /**
     * Only refresh sets cached, so the first call hits the network.
     */
    suspend fun current(): AppConfig = cached ?: refresh()

    private companion object {
        const val KEY = "json"
    }
}
