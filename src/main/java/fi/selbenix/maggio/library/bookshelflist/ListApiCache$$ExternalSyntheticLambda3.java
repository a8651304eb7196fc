/*
 * Runs one of two captured actions, chosen by switching_field.
 */
package fi.selbenix.maggio.library.bookshelflist;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class ListApiCache$$ExternalSyntheticLambda3 implements Runnable {
    public final int switching_field;
    public final Object captured;

    public ListApiCache$$ExternalSyntheticLambda3(Object obj, int i) {
        this.switching_field = i;
        this.captured = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.switching_field;
        Object obj = this.captured;
        // Value 0 deletes the ListApiCache contents; any other value treats captured as a
        // DefaultTrackSelector and re-checks its audio channel count constraints, so captured must
        // match the chosen case or the cast fails.
        switch (i) {
            case 0:
                ListApiCache.$r8$lambda$47zRlpeVytMicuU8VeLieDhGdPc((ListApiCache) obj);
                return;
            default:
                ((DefaultTrackSelector) obj).maybeInvalidateForAudioChannelCountConstraints();
                return;
        }
    }
}
