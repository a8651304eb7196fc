package fi.selbenix.maggio.library.ui

/** Opens sign-in for a screen that offers it, e.g. from the no-access alert of a news article. */
interface SignInCallbacks {
    fun showLogin()
}
