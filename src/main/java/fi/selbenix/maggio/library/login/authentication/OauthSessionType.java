package fi.selbenix.maggio.library.login.authentication;

import unnamed.mgd;
import unnamed.w04;

/**
 * The two kinds of OAuth session, login and registration.
 */
public enum OauthSessionType {
    LOGIN,
    REGISTRATION;

    public static w04 getEntries() {
        return $ENTRIES;
    }

    private static final w04 $ENTRIES = mgd.b(values());
}
