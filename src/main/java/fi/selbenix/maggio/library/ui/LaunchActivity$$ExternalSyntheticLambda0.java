/*
 * Click listener that routes a dialog click by classId. Value 0 calls
 * LaunchActivity.onJwtAlertButtonClick with the captured Activity, which restarts the app. Any
 * other value passes the click and the captured Function0 to a SettingsPageInteractor handler.
 */
package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class LaunchActivity$$ExternalSyntheticLambda0 implements DialogInterface.OnClickListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object captured;

    public /* synthetic */ LaunchActivity$$ExternalSyntheticLambda0(int classId, Object captured) {
        this.classId = classId;
        this.captured = captured;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.classId) {
            case 0:
                // The captured object is cast according to classId, so a mismatched pair throws
                // ClassCastException here.
                LaunchActivity.onJwtAlertButtonClick((Activity) this.captured, dialog, which);
                return;
            default:
                SettingsPageInteractor.$r8$lambda$DZ3pHQSW9z_e2caFlFbfDYe_tTM((Function0) this.captured, dialog, which);
                return;
        }
    }
}
