package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Forwards the incoming intent to LibraryActivity and finishes at once, so it never stays on the
 * back stack.
 */
public final class IntentTrampolineActivity extends Activity {
    public static final int $stable = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent getIntent = getIntent();
        // With savedInstanceState present, the helper may drop a payload that was already
        // delivered.
        Intent intentWithoutPayload =
                LaunchIntentHandlerKt.intentWithoutRedeliveredPayload(getIntent,
                        savedInstanceState);
        Intent destinationIntent = new Intent(intentWithoutPayload).setClass(this,
                LibraryActivity.class).setFlags(67108864 | 268435456 | 536870912);
        startActivity(destinationIntent);
        finish();
    }
}
