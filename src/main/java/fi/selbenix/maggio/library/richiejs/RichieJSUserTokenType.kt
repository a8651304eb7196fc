package fi.selbenix.maggio.library.richiejs

/**
 * The kinds of user token RichieJS can ask for. RICHIE is the default.
 */
enum class RichieJSUserTokenType(val rawValue: String) {
  RICHIE("richie"),
  OAUTH2_ACCESS("oauth2_access"),
  OAUTH2_ID("oauth2_id"),
  ;

  companion object {
    /**
     * Exact, case-sensitive match on rawValue. Returns null for any other string.
     */
    fun from(rawValue: String): RichieJSUserTokenType? = entries.firstOrNull { it.rawValue == rawValue }
  }
}
