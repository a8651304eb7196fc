/*
 * Reads an issue GUID and page number from a notification Intent's extras and hands them to the
 * injected bookmark opener. checkIssueBookmarkFromIntent needs both extras, but
 * openIssueFromIntent needs only the GUID.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Intent;
import android.os.BaseBundle;

import kotlin.jvm.internal.Intrinsics;

public final class IntentIssueBookmarkOpener {
    private final IIssueBookmarkOpener issueBookmarkOpener;

    public IntentIssueBookmarkOpener(IIssueBookmarkOpener issueBookmarkOpener) {
        Intrinsics.checkNotNullParameter(issueBookmarkOpener, "issueBookmarkOpener");
        this.issueBookmarkOpener = issueBookmarkOpener;
    }

    public final boolean checkIssueBookmarkFromIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        // True only when both "issue-guid" and "issue-page" are present as strings.
        return (extras.getString("issue-guid") == null || extras.getString("issue-page") == null) ? false : true;
    }

    public final void openIssueFromIntent(Intent intent) {
        int parseInt;
        Intrinsics.checkNotNullParameter(intent, "intent");
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String string = extras.getString("issue-guid");
        if (string == null) {
            return;
        }
        String string2 = extras.getString("issue-page");
        if (string2 == null) {
            parseInt = 1;
        } else {
            // A missing page defaults to 1, and a page of "7" opens page 7. A non-numeric string
            // makes Integer.parseInt throw NumberFormatException before openIssue runs.
            parseInt = Integer.parseInt(string2);
        }
        this.issueBookmarkOpener.openIssue(string, parseInt);
    }
}
