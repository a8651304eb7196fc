/*
 * Copies a login from an older books app's preferences into the legacy profile preferences, once,
 * when a boolean resource enables it. The token and the user name, which falls back to an email
 * value, are copied only where the profile has no value yet. A completion flag is written in the
 * same commit. The source token is then removed, and a summary is logged.
 */
package fi.selbenix.maggio.library.login;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.maggio.library.standalone.R;

public final class BooksAppLoginMigration {
    public static final int $stable = 0;
    public static final BooksAppLoginMigration INSTANCE = new BooksAppLoginMigration();

    private BooksAppLoginMigration() {
    }

    private static final String migrationMessage(boolean tokenMigrated, boolean userNameMigrated) {
        return "Books app login migration done, token migrated: " + tokenMigrated + ", user name migrated: " + userNameMigrated;
    }

    public final void migrateIfNeeded(Context context) {
        if (context.getResources().getBoolean(R.bool.richie_migrate_books_app_login)) {
            SharedPreferences legacyPreferences = AndroidVersionUtils.legacyPreferences(context);
            // Because the flag is set even when nothing was copied, every later call returns
            // early.
            if (!legacyPreferences.getBoolean("fi.selbenix.maggio.library.UserProfile.BOOKS_APP_LOGIN_MIGRATED", false)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_token_gateway_prefs", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("alpo_token", null);
                String userName = sharedPreferences.getString("username", null);
                // For example, with no username but an email stored, the email becomes the profile
                // user name.
                if (userName == null) {
                    userName = sharedPreferences.getString("suomalainen_email", null);
                }
                boolean userNameMigrated = false;
                // An existing profile token is never overwritten, yet the source token is still
                // removed below whenever it exists.
                boolean tokenMigrated = token != null && !legacyPreferences.contains("fi.selbenix.maggio.library.UserProfile.AUTH");
                if (userName != null && !legacyPreferences.contains("fi.selbenix.maggio.library.UserProfile.USERNAME")) {
                    userNameMigrated = true;
                }
                SharedPreferences.Editor editor = legacyPreferences.edit();
                if (tokenMigrated) {
                    editor.putString("fi.selbenix.maggio.library.UserProfile.AUTH", token);
                }
                if (userNameMigrated) {
                    editor.putString("fi.selbenix.maggio.library.UserProfile.USERNAME", userName);
                }
                editor.putBoolean("fi.selbenix.maggio.library.UserProfile.BOOKS_APP_LOGIN_MIGRATED", true);
                // commit writes synchronously, so the flag and the copied values are stored before
                // the source token is deleted.
                editor.commit();
                if (token != null) {
                    SharedPreferences.Editor tokenGatewayEditor = sharedPreferences.edit();
                    tokenGatewayEditor.remove("alpo_token");
                    tokenGatewayEditor.commit();
                }
                boolean userNameMigratedResult = userNameMigrated;
                Log.info(() -> migrationMessage(tokenMigrated, userNameMigratedResult));
            }
        }
    }
}
