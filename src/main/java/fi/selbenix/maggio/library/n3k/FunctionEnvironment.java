/*
 * Supplies evaluated functions with locale, a current-time source, sign-in state and SDK version
 * code.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

public interface FunctionEnvironment {
    Locale getLocale();

    Function0<Date> getNowProvider();

    boolean isSignedIn();

    int getSdkVersionCode();
}
