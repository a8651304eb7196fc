/*
 * Takes a parcelled section-front URL from a notification Intent's extras under "section-url-data"
 * and passes it to the callback given at construction. checkSectionUrlFromIntent only tests that
 * the key exists, while openSectionUrlFromIntent also requires the value to be a SectionFrontUrl.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import fi.selbenix.maggio.library.util.UniversalLinkParserResult;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class IntentSectionUrlOpener {
    private final Function1 callback;

    public IntentSectionUrlOpener(Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    public final boolean checkSectionUrlFromIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        // Tests only that the key is present, so a null or wrong-typed value still yields true
        // here.
        return extras != null && extras.containsKey("section-url-data");
    }

    public final void openSectionUrlFromIntent(Intent intent) {
        UniversalLinkParserResult.SectionFrontUrl sectionFrontUrl;
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // API 33 and later use the typed getParcelable overload, while older versions use the
            // untyped call and cast by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                sectionFrontUrl = extras.getParcelable("section-url-data", UniversalLinkParserResult.SectionFrontUrl.class);
            } else {
                Parcelable parcelable = extras.getParcelable("section-url-data");
                // Any other Parcelable type is treated as absent rather than causing a
                // ClassCastException.
                if (!(parcelable instanceof UniversalLinkParserResult.SectionFrontUrl)) {
                    parcelable = null;
                }
                sectionFrontUrl = (UniversalLinkParserResult.SectionFrontUrl) parcelable;
            }
            // The callback is not invoked when extras are missing or no matching value is found.
            if (sectionFrontUrl != null) {
                this.callback.invoke(sectionFrontUrl);
            }
        }
    }
}
