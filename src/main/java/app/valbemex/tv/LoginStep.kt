package app.valbemex.tv

/** Steps of the login screen. */
enum class LoginStep {
    /**
     * First step; Form follows once a login method is chosen.
     */
    Choose,
    Form,
}
