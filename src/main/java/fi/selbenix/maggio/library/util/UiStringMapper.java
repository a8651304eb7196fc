/*
 * Maps a fixed set of English login-screen labels to Android string resource ids and resolves them
 * through a locale context, so callers pass the English text and get the localized string back.
 * The single enum constant builds the table once, and any label that has no entry or fails to
 * resolve is returned unchanged.
 */
package fi.selbenix.maggio.library.util;

import fi.kaleva.android.R;
import fi.selbenix.maggio.library.util.LocaleContext;

import java.util.HashMap;
import java.util.Map;

public enum UiStringMapper {

    // INSTANCE FIELDS ******************************************************************************

    INSTANCE;

    /**
     * Holds whatever context LocaleContextHolder returned when the enum was first initialized; it
     * is not looked up again on later calls.
     */
    private final LocaleContext mLocaleContext;
    private final Map<String, Integer> mStringMap;

    // INSTANCE CONSTRUCTION ************************************************************************

    UiStringMapper() {
        mLocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext();
        mStringMap = new HashMap<String, Integer>();

        // Both capitalizations map to one resource because keys are matched exactly and
        // case-sensitively.
        mStringMap.put("Sign In", R.string.ui_login_sign_in);
        mStringMap.put("Sign in", R.string.ui_login_sign_in);
        mStringMap.put("Email", R.string.ui_login_email);
        mStringMap.put("Username", R.string.ui_login_username);
        mStringMap.put("Password", R.string.ui_login_password);
        mStringMap.put("Reset password", R.string.ui_login_reset_password);
        mStringMap.put("Activate", R.string.ui_login_activate);
        mStringMap.put("Subscriber number", R.string.ui_login_subscriber_number);
        mStringMap.put("Postal code", R.string.ui_login_postal_code);
        mStringMap.put("Continue", R.string.ui_login_continue);
        mStringMap.put("Forgot email", R.string.ui_login_forgot_email);
        mStringMap.put("To download the issue below", R.string.ui_login_download_issue);
        mStringMap.put("Activate your subscriber account", R.string.ui_login_activate_account);
        mStringMap.put("Did you forget your password?", R.string.ui_login_forget_password);
        mStringMap.put("Fill in your email in the field below", R.string.ui_login_fill_in_email);
        mStringMap.put("Type in your subscriber details below", R.string.ui_login_subscriber_details);
    }

    // INSTANCE METHODS *****************************************************************************

    /**
     * Looks up the localized string mapped to the given key.
     *
     * @param string - The string key.
     * @return The localized string, or the key itself if no mapping exists
     */
    public String getResourceString(String string) {
        if (string == null) {
            return null;
        }
        else {
            try {
                // An unmapped key makes get return null, and unboxing that into an int throws
                // NullPointerException, which the catch swallows; so "Logout" comes back as
                // "Logout".
                int resource = mStringMap.get(string);
                string = mLocaleContext.getString(resource);
            }
            catch (Exception e) {
                // Ignore.
            }
        }

        return string;
    }
}
