/*
 * Cancel listener routed by classId. Value 0 calls LaunchActivity.onJwtAlertCancel, which also
 * restarts the app, so dismissing the JWT alert ends the same way as pressing its button. Any
 * other value hands the captured Function0 to a SettingsPageInteractor handler.
 */
package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class LaunchActivity$$ExternalSyntheticLambda1 implements DialogInterface.OnCancelListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object captured;

    public /* synthetic */ LaunchActivity$$ExternalSyntheticLambda1(int classId, Object captured) {
        this.classId = classId;
        this.captured = captured;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        switch (this.classId) {
            case 0:
                LaunchActivity.onJwtAlertCancel((Activity) this.captured, dialog);
                return;
            default:
                SettingsPageInteractor.$r8$lambda$8FakUY6UHih9f2MTUpof2mO_YOs((Function0) this.captured, dialog);
                return;
        }
    }
}
