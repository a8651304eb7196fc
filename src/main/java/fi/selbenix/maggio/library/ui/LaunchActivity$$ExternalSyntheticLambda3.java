/*
 * Click listener that carries two captured objects and is routed by classId. With 0, it passes a
 * UserProfile and an Activity to LaunchActivity.onStorageAlertNeutralClick, which sets storage to
 * internal. With any other value, it passes a LibraryActivity and an array of alert buttons to a
 * LibraryActivity handler.
 */
package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.DialogInterface;

import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.AlertConfiguration;

public final /* synthetic */ class LaunchActivity$$ExternalSyntheticLambda3 implements DialogInterface.OnClickListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object firstCaptured;
    public final /* synthetic */ Object secondCaptured;

    /**
     * The constructor's argument order differs from the field order: the first captured object
     * comes before classId, as in the call with (userProfile, 0, activity).
     */
    public /* synthetic */ LaunchActivity$$ExternalSyntheticLambda3(Object firstCaptured, int classId, Object secondCaptured) {
        this.classId = classId;
        this.firstCaptured = firstCaptured;
        this.secondCaptured = secondCaptured;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.classId) {
            case 0:
                LaunchActivity.onStorageAlertNeutralClick((UserProfile) this.firstCaptured, (Activity) this.secondCaptured, dialog, which);
                return;
            default:
                LibraryActivity.$r8$lambda$T_ChuKs4puYP5sb1G1WevezuL4o((LibraryActivity) this.firstCaptured, (AlertConfiguration.Button[]) this.secondCaptured, dialog, which);
                return;
        }
    }
}
