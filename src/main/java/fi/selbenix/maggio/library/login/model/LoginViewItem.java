/*
 * Wraps a raw type string and maps it to an enum; only the exact string paywall_sign_in is
 * recognised, and null or anything else gives INVALID.
 */
package fi.selbenix.maggio.library.login.model;

import androidx.annotation.NonNull;

public class LoginViewItem {
    String type;

    public enum Type { PAYWALL_SIGN_IN, INVALID }

    @NonNull
    public Type getType() {
        if ("paywall_sign_in".equals(type)) {
            return Type.PAYWALL_SIGN_IN;
        } else {
            return Type.INVALID;
        }
    }

    @Override
    public String toString() {
        return "LoginViewItem{" +
                "type='" + type + '\'' +
                '}';
    }
}
