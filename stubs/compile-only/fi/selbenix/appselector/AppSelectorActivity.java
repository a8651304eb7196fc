/*
 * Compile-only stand-in for the optional app selector module, which this app is built without. It
 * declares only what the app's code names, so that code compiles; it is kept off the run-time
 * class path, where Dependencies finds the module missing and AppSelector is never reached.
 */
package fi.selbenix.appselector;

import android.app.Activity;
import android.net.Uri;

public class AppSelectorActivity extends Activity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /** The app id that an app viewer link names, or null. */
        public native String parseAppViewerUrl(Uri uri);
    }
}
