package app.valbemex.tv.data

/** Resultado da corrida de login entre os servidores configurados. */
sealed class LoginResult {
    data class Success(val catalog: Catalog, val session: Session) : LoginResult()
    /** Algum servidor respondeu e recusou a credencial. */
    data object NotFound : LoginResult()
    data object NoServers : LoginResult()
    /** Todos os servidores falharam sem responder. */
    data object NetworkError : LoginResult()
}
