/*
 * Supplies a lazily built log message chosen by classId: 0 formats a Sourcepoint creation failure
 * from the stored exception, and any other id passes the stored value, cast to Long, to an
 * AudiobookPlayerActivity helper.
 */
package fi.selbenix.maggio.library.privacypolicy;

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerActivity;
import fi.selbenix.common.Log;

import java.io.Serializable;

public final class CmpSetupKt$$ExternalSyntheticLambda1 implements Log.LogMessage {
    public final int classId;
    public final Serializable value;

    public CmpSetupKt$$ExternalSyntheticLambda1(int classId, Serializable value) {
        this.classId = classId;
        this.value = value;
    }

    @Override
    public String message() {
        return switch (this.classId) {
            case 0 -> CmpSetupKt.sourcepointCreateFailed((Exception) this.value);
            default -> AudiobookPlayerActivity.$r8$lambda$dkC0ooSlROKwy3upXRc6oBHSs40((Long) this.value);
        };
    }
}
