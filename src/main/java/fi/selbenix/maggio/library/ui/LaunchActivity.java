/*
 * Splash activity that shows a launch screen while the shared MaggioStandalone state initialises,
 * then forwards the launch intent to the library screen and finishes. onCreate picks a layout,
 * then either shows a blocking alert (JWT received or SD card missing) or subscribes to state
 * changes and checks the intent for an external login. startLibraryActivity is the one gate to the
 * next screen. It is called from onCreate, onResume, the OK state callback and the login result,
 * and runs only when state is Ok, no login is pending and no alert blocked the start.
 * Initialisation errors are written into the on-screen label.
 */
package fi.selbenix.maggio.library.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$AlertParams;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.zzcf;
import com.jakewharton.processphoenix.ProcessPhoenix;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.maggio.library.AppLaunchLogListener;
import fi.selbenix.maggio.library.AppState;
import fi.selbenix.maggio.library.AppUtils;
import fi.selbenix.maggio.library.DebugMode;
import fi.selbenix.maggio.library.LaunchError;
import fi.selbenix.maggio.library.MaggioLaunchLogListenerHolder;
import fi.selbenix.maggio.library.MaggioStandalone;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.login.authentication.ExternalUrlLoginHandler;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.util.LocaleContext;
import fi.selbenix.maggio.library.util.LocaleContextHolder;

import kotlin.Unit;

@SuppressLint("CustomSplashScreen")
public class LaunchActivity extends AppCompatActivity implements MaggioStandalone.AppStateListener, AppLaunchLogListener {
    ExternalUrlLoginHandler mExternalUrlLoginHandler;
    /**
     * Set once the library activity has been started, so every later start attempt returns early.
     */
    private boolean mLibraryActivityStarted;
    private ProgressBar mLaunchProgressBar;
    private TextView mConnectionErrorLabel;
    private final boolean DISPLAY_LAUNCH_PROGRESS_ON_SCREEN = false;
    private final LocaleContext mLocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext();
    private final MaggioStandalone mMaggioStandalone = MaggioStandalone.INSTANCE;
    /**
     * Set when onCreate shows a blocking alert. It keeps start attempts, including the one in
     * onResume, from running while the alert is up.
     */
    private boolean mShouldNotStartApp = false;
    /**
     * Created in onCreate. startLibraryActivity reads its app config, so it must be set before any
     * start can pass the guards.
     */
    UserProfile mUserProfile;

    private void appendConnectionErrorText(String errorMessage) {
        mConnectionErrorLabel.setText(mConnectionErrorLabel.getText() + "\n" + errorMessage);
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Returns true only when this activity is not the task root and its intent has action MAIN
     * with category LAUNCHER. For example, this happens when a launcher tap reaches a task that is
     * already running. A task-root launch or any other intent gives false.
     */
    private boolean shouldPreventLibraryActivityStart() {
        if (isTaskRoot()) {
            return false;
        }

        final Intent intent = getIntent();
        final String action = intent.getAction();
        return (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action));
    }

    private void startLibraryActivity() {
        startLibraryActivity(false);
    }

    private void startLibraryActivity(boolean fromLogin) {
        // Do not start a new activity when waiting for login result
        // Do not run more than one LibraryActivity instance
        // Do not start library activity if we're in ProcessPhoenix isolated process
        // Do not start library activity if we've not yet obtained a connection with MaggioStandalone.
        if (mWaitForLogin || mLibraryActivityStarted || mShouldNotStartApp || mMaggioStandalone.getState() != AppState.Ok.INSTANCE || ProcessPhoenix.isPhoenixProcess(this)) {
            return;
        }

        // The flag is set before anything else, so a re-entrant call from onResume or a state
        // callback cannot start a second instance.
        mLibraryActivityStarted = true;
        // Unsubscribing here keeps later state changes from calling back into an activity that is
        // finishing.
        mMaggioStandalone.removeAppStateListener(this);
        onLogChanged("Starting Library Activity");

        Intent intent = getIntent();
        // The original intent travels on together with the profile's app config and the fromLogin
        // flag.
        Intent libraryActivityIntent = LaunchIntentHandlerKt.intentWithExtras(this, intent, mUserProfile.getAppConfig(), fromLogin);
        startActivity(libraryActivityIntent);
        finish();
    }

    public static void onJwtAlertButtonClick(Activity activity, DialogInterface dialog, int which) {
        AppUtils.INSTANCE.restartApp(activity);
    }

    public static void onJwtAlertCancel(Activity activity, DialogInterface dialog) {
        AppUtils.INSTANCE.restartApp(activity);
    }

    /**
     * Fills the AlertParams held in the builder's zza field, then creates and shows the dialog.
     * The button and cancel paths both use the classId 0 dispatchers, so either one restarts the
     * app.
     */
    private static void showJwtReceivedAlert(Activity activity, LocaleContext localeContext) {
        final zzcf alertDialogBuilder = new zzcf(activity);
        final AlertController$AlertParams params = (AlertController$AlertParams) alertDialogBuilder.zza;
        params.mMessage = localeContext.getString(R.string.ui_jwt_received_alert_message);
        params.mPositiveButtonText = localeContext.getString(R.string.ui_jwt_received_alert_button);
        params.mPositiveButtonListener = new LaunchActivity$$ExternalSyntheticLambda0(0, activity);
        params.mOnCancelListener = new LaunchActivity$$ExternalSyntheticLambda1(0, activity);
        alertDialogBuilder.create().show();
    }

    public static void setStorageLocationToInternal(UserProfile userProfile, Activity activity) {
        SettingsPageInteractor.setStorageLocation(userProfile, StorageOption.INTERNAL, activity);
    }

    public static void onStorageAlertNeutralClick(UserProfile userProfile, Activity activity, DialogInterface dialog, int which) {
        setStorageLocationToInternal(userProfile, activity);
    }

    /**
     * Pressing the button and cancelling both set storage to internal. The library screen is not
     * started from this alert.
     */
    private static void showStorageLocationChangeAlert(UserProfile userProfile, Activity activity, LocaleContext localeContext) {
        final zzcf alertDialogBuilder = new zzcf(activity);
        final AlertController$AlertParams params = (AlertController$AlertParams) alertDialogBuilder.zza;
        params.mTitle = localeContext.getString(R.string.ui_data_storage_missing_sd_alert_title);
        params.mMessage = localeContext.getString(R.string.ui_data_storage_missing_sd_alert_message);
        params.mPositiveButtonText = localeContext.getString(R.string.ui_neutral_button_title);
        params.mPositiveButtonListener = new LaunchActivity$$ExternalSyntheticLambda3(userProfile, 0, activity);
        params.mOnCancelListener = dialog -> setStorageLocationToInternal(userProfile, activity);
        alertDialogBuilder.create().show();
    }

    @Override // android.app.Activity
    @SuppressLint("DiscouragedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ProcessPhoenix.isPhoenixProcess(this)) {
            // Finish early as we know that the normal flow in this activity is not applicable here.
            return;
        }

        // getIdentifier returns 0 when no such resource exists. So the custom layout is used only
        // when a drawable named m_splash_screen_logo is present, and the background colour is
        // optional in the same way.
        int splashScreenId = getResources().getIdentifier("m_splash_screen_logo", "drawable", getPackageName());
        if (splashScreenId != 0) {
            setContentView(R.layout.m_custom_activity_launch);

            AppCompatImageView imageView = findViewById(R.id.m_splash_logo_image_view);
            View backgroundView = findViewById(R.id.m_splash_background_view);

            int backgroundColorId = getResources().getIdentifier("m_splash_screen_background_color", "color", getPackageName());
            if (backgroundColorId != 0) {
                int backgroundColor = ContextCompat.getColor(this, backgroundColorId);
                backgroundView.setBackgroundColor(backgroundColor);
            }
            imageView.setImageDrawable(ContextCompat.getDrawable(this, splashScreenId));
        } else {
            setContentView(R.layout.m_activity_launch);
        }

        if (shouldPreventLibraryActivityStart()) {
            // This is a result of a home screen click, we should bail right now.
            finish();
            return;
        }

        // These views are looked up only after the early exits, so they stay null if onCreate
        // returned before this point.
        mConnectionErrorLabel = findViewById(R.id.launch_activity_connection_error);
        mLaunchProgressBar = findViewById(R.id.launch_activity_progress_bar);

        MaggioLaunchLogListenerHolder launchLogListenerHolder = MaggioLaunchLogListenerHolder.INSTANCE;
        launchLogListenerHolder.addAppLaunchLogListener(this);

        hideActionBar();

        mUserProfile = UserProfile.newInstance(this);
        // The classId 0 callback sends the login result to handleExternalLogin.
        mExternalUrlLoginHandler = new ExternalUrlLoginHandler(this, mUserProfile, new LaunchActivity$$ExternalSyntheticLambda2(0, this));

        Intent intent = getIntent();
        // The JWT check takes precedence over the SD card check. Only when neither alert is shown
        // does the activity subscribe and try to start.
        if (DebugMode.didReceiveJwt(AndroidVersionUtils.legacyPreferences(this), intent)) {
            mShouldNotStartApp = true;
            showJwtReceivedAlert(this, mLocaleContext);
        } else if (mMaggioStandalone.getState() == AppState.SD_CARD_MISSING) {
            mShouldNotStartApp = true;
            showStorageLocationChangeAlert(mUserProfile, this, mLocaleContext);
        } else {
            // The listener is registered before the first start attempt, so if state is not yet
            // Ok, the later OK callback retries the start.
            mMaggioStandalone.addAppStateListener(this);

            // When the intent carries a login, the start waits until the login callback clears
            // mWaitForLogin.
            mWaitForLogin = mExternalUrlLoginHandler.checkLoginIntent(getIntent());
            if (!mWaitForLogin) {
                startLibraryActivity();
            }
        }
    }

    @Override // android.app.Activity
    public void onDestroy() {
        // Unsubscribes from both sources so a destroyed activity gets no further callbacks.
        mMaggioStandalone.removeAppStateListener(this);
        MaggioLaunchLogListenerHolder launchLogListenerHolder = MaggioLaunchLogListenerHolder.INSTANCE;
        launchLogListenerHolder.removeAppLaunchLogListener(this);
        super.onDestroy();
    }

    @Override // fi.selbenix.maggio.library.AppLaunchLogListener
    @SuppressLint("SetTextI18n")
    public void onLogChanged(String log) {
        // Appends only while the display flag is set. A null label or a null log line is ignored.
        if (DISPLAY_LAUNCH_PROGRESS_ON_SCREEN) {
            TextView textView = mConnectionErrorLabel;
            if (textView == null || log == null) {
                return;
            }

            textView.setText(textView.getText() + "\n" + log);
        }
    }

    @Override // fi.selbenix.maggio.library.AppLaunchLogListener
    public void onStepCompleted(int step) {
        // The progress bar must already be bound, which means onCreate got past its early exits.
        Assertions.assertTrue(mLaunchProgressBar != null);
        // The update is posted to the UI thread, where views may be touched. Progress only moves
        // forward: with the bar at 3, a step of 2 is ignored and a step of 5 sets 5 with
        // animation.
        runOnUiThread(() -> {
            if (mLaunchProgressBar.getProgress() < step) {
                mLaunchProgressBar.setProgress(step, true);
            }
        });
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();

        // Skips the start when onCreate has already called finish, for example after the
        // launcher-tap check.
        if (isFinishing()) {
            return;
        }

        // Each return to the foreground retries the start, and the guards inside decide whether
        // anything happens.
        startLibraryActivity();
    }

    // True while a login from the launch intent is still being handled
    private boolean mWaitForLogin;

    @Override // fi.selbenix.maggio.library.MaggioStandalone.AppStateListener
    public void onAppStateChanged(AppState state, String error) {
         // Only OK and RECOVERABLE_ERROR lead to action. The other states are only logged as
         // warnings.
         switch (state) {
             case WAITING:
             case UNINITIALIZED:
             case SD_CARD_MISSING:
                 Log.warn("Unexpected state: " + state);
                 break;
             case OK:
                 onAppReadyToLaunch();
                 break;
             case RECOVERABLE_ERROR:
                 onAppInitializationFailed(error);
                 break;
        }
    }

    public static Unit onExternalLoginResult(LaunchActivity activity, Boolean isSuccess) {
        return activity.handleExternalLogin(isSuccess);
    }

    private Unit handleExternalLogin(Boolean isSuccess) {
        // The flag must be cleared first, or startLibraryActivity would return at its first guard.
        // The start is then marked as coming from login.
        mWaitForLogin = false;
        startLibraryActivity(true);
        Log.info("start from external login");
        return null;
    }

    public void onAppInitializationFailed(String error) {
        Assertions.assertTrue(mConnectionErrorLabel != null);
        String errorCodeMessage = error;
        // A null error falls back to the code of LaunchError.UNKNOWN, which is formatted into the
        // localized message.
        if (errorCodeMessage == null) {
            errorCodeMessage = LaunchError.UNKNOWN.getCode();
        }
        mConnectionErrorLabel.setText(mLocaleContext.getString(R.string.ui_error_loading_app_data, errorCodeMessage));
    }

    public void onAppReadyToLaunch() {
        // The login intent is checked again here, so a login carried by the intent still delays
        // the start even once state is Ok.
        mWaitForLogin = mExternalUrlLoginHandler.checkLoginIntent(getIntent());
        startLibraryActivity();
    }

    @Override // android.app.Activity
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Intentionally left empty.
    }
    
}
