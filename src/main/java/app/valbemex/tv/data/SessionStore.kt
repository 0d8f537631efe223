package app.valbemex.tv.data

import android.content.Context

/** Login salvo e tipo de acesso preferido, em SharedPreferences. */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("sessao", Context.MODE_PRIVATE)

    fun preferredMode(): AccessMode? = prefs.getString("modoPreferido", null)?.let { m ->
        AccessMode.entries.firstOrNull { it.name == m }
    }

    fun setPreferredMode(mode: AccessMode?) { prefs.edit().putString("modoPreferido", mode?.name).apply() }

    /** O último usuário que entrou; fica mesmo depois de sair. */
    fun lastUsername(): String = prefs.getString("ultimoUsuario", null) ?: ""

    fun load(): Session? {
        val mode = AccessMode.entries.firstOrNull { it.name == prefs.getString("modo", null) } ?: return null
        return Session(
            mode,
            prefs.getString("provedor", null) ?: return null,
            prefs.getString("usuario", null) ?: return null,
            prefs.getString("senha", null) ?: return null,
        )
    }

    fun save(session: Session) {
        prefs.edit()
            .putString("modo", session.mode.name)
            .putString("provedor", session.providerId)
            .putString("usuario", session.username)
            .putString("senha", session.password)
            .putString("ultimoUsuario", session.username)
            .apply()
    }

    fun clear() { prefs.edit().remove("modo").remove("provedor").remove("usuario").remove("senha").apply() }
}
