/*
 * Forwards every incoming intent to LibraryActivity and then closes itself at once.
 */
package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class IntentTrampolineActivity extends Activity {
    public static final int $stable = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent incomingIntent = getIntent();
        // The helper gets both the intent and the saved state, and its result, not the raw intent,
        // is what gets forwarded.
        Intent intentWithoutPayload =
                LaunchIntentHandlerKt.intentWithoutRedeliveredPayload(incomingIntent,
                        savedInstanceState);
        // CLEAR_TOP with SINGLE_TOP reuses a running LibraryActivity, clearing activities above
        // it, instead of stacking a new copy.
        Intent destinationIntent = new Intent(intentWithoutPayload).setClass(this,
                LibraryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(destinationIntent);
        // Finishing keeps this activity out of the back stack.
        finish();
    }
}
