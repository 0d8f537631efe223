package app.valbemex.tv

/** Top-level screens of the app. */
enum class Screen { Splash, Login, Main, Update }
