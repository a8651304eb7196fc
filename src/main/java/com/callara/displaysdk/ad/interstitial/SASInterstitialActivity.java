/*
 * Shows an interstitial view full screen, handed over through the static holder map rather than
 * through the intent. The caller must put the holder in the map under an id before starting the
 * activity with that id as the "InterstitialViewId" extra. onCreate takes the holder out, becomes
 * its listener and reports the ad expanded. onDestroy reports it collapsed and detaches. onResume
 * hides the system bars each time and may close the activity after a click.
 */
package com.callara.displaysdk.ad.interstitial;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController;
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl;

import java.util.HashMap;

public final class SASInterstitialActivity extends AppCompatActivity implements SASInterstitialViewHolder.InterstitialViewHolderListener {
    // Holders waiting to be displayed, keyed by the "InterstitialViewId" intent extra
    public static final HashMap<Integer, SASInterstitialViewHolder> interstitialViewHolderMap = new HashMap<>();
    /**
     * Set only in onCreate when a holder is found; the same object is read in onDestroy and
     * onResume.
     */
    public SASInterstitialViewHolder interstitialViewHolder;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt yields 0 when the key is absent, so a missing extra looks up id 0.
            int viewId = extras.getInt("InterstitialViewId");
            final SASInterstitialViewHolder holder = interstitialViewHolderMap.get(viewId);

            if (holder != null) {
                // The holder must be a SASInterstitialView; any other implementation makes this
                // cast throw ClassCastException.
                SASInterstitialView host = (SASInterstitialView) holder;
                interstitialViewHolder = holder;

                host.setInterstitialViewHolderListener(this);
                setContentView(host.getInterstitialView());

                SASAdLifecycleController adLifecycleController = host.adLifecycleController;
                if (adLifecycleController != null) {
                    ((SASAdLifecycleControllerImpl) adLifecycleController).onAdViewExpanded();
                }

                // Removing the entry makes each holder usable once: a recreated activity with the
                // same intent finds nothing and finishes.
                interstitialViewHolderMap.remove(viewId);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        if (interstitialViewHolder != null) {
            SASAdLifecycleController adLifecycleController = ((SASInterstitialView) interstitialViewHolder).adLifecycleController;
            if (adLifecycleController != null) {
                ((SASAdLifecycleControllerImpl) adLifecycleController).onAdViewCollapsed();
            }
        }

        // Clears this activity as the view's listener so the view no longer references it after
        // destruction.
        if (interstitialViewHolder != null) {
            ((SASInterstitialView) interstitialViewHolder).setInterstitialViewHolderListener(null);
        }

        interstitialViewHolder = null;

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // API 30 and above uses WindowInsetsController; older versions fall back to the deprecated
        // system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            //noinspection deprecation
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Checked on every resume, so once the ad was clicked and close-on-click is set, returning
        // to this activity closes it.
        if (interstitialViewHolder != null && ((SASInterstitialView) interstitialViewHolder).getShouldCloseOnClick() && ((SASInterstitialView) interstitialViewHolder).getAdWasClicked()) {
            finish();
        }

    }

}
