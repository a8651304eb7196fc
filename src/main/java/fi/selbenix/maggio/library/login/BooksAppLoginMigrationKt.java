/*
 * Gathers as constants the preference file name and the key names that the books app login
 * migration reads and writes.
 */
package fi.selbenix.maggio.library.login;

public final class BooksAppLoginMigrationKt {
    private static final String BOOKS_APP_PREFERENCES = "prefs_token_gateway_prefs";
    private static final String KEY_BOOKS_APP_EMAIL = "suomalainen_email";
    private static final String KEY_BOOKS_APP_TOKEN = "alpo_token";
    private static final String KEY_BOOKS_APP_USERNAME = "username";
    private static final String KEY_MIGRATION_COMPLETED = "fi.selbenix.maggio.library.UserProfile.BOOKS_APP_LOGIN_MIGRATED";
}
