/*
 * Static helpers that pick the newer Android API where the running release offers it and fall back
 * to the older call otherwise, or that guard a null result with a default. The class holds no
 * state. displaySize goes through display, and legacyPreferences goes through preferencesName, so
 * a change to either helper reaches its caller.
 */
package fi.selbenix.common.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;

/**
 * Calls whose form changed between Android versions, behind one signature each.
 */
public final class AndroidVersionUtils {

    private AndroidVersionUtils() {
    }

    /**
     * A handler on the calling thread's looper, or on the main looper when the thread has none.
     */
    public static Handler currentLooperHandler() {
        // Looper.myLooper() is null on a thread that never prepared a looper, such as a pool
        // thread; the handler then posts to the main thread instead.
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static Handler mainLooperHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * The name of the preferences file that PreferenceManager used as the default one.
     */
    public static String preferencesName(Context context) {
        // For a package named com.example.app, this gives com.example.app_preferences.
        return context.getPackageName() + "_preferences";
    }

    /**
     * The old default preferences, where settings of earlier versions were kept.
     */
    public static SharedPreferences legacyPreferences(Context context) {
        return context.getSharedPreferences(preferencesName(context), Context.MODE_PRIVATE);
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null manager counts as enabled, so the method returns true.
        return manager == null || manager.areNotificationsEnabled();
    }

    public static PackageInfo packageInfo(Context context) {
        try {
            // From API 33, the flags are passed as PackageInfoFlags; below that, the int overload
            // is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            }
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, and the checked exception is wrapped as
            // unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static Display display(Context context) {
        // From API 30, a context tied to a display returns it; a null result or a non-visual
        // context falls through to the default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Display display = context.getDisplay();
                if (display != null) {
                    return display;
                }
            } catch (UnsupportedOperationException e) {
                // Not a visual context: fall back to the default display.
            }
        }
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * The size of the whole display in pixels.
     */
    public static Size displaySize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole screen, system bars included, unlike getMetrics in
        // windowSize's older branch.
        display(context).getRealMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The size of the activity's window in pixels.
     */
    public static Size windowSize(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30, the window's bounds give its own size, which can be smaller than the
            // display, for example in split screen.
            Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
            return new Size(bounds.width(), bounds.height());
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static void stopForegroundCompat(Service service, boolean removeNotification) {
        // From API 24, REMOVE takes the notification down and DETACH leaves it shown after the
        // service leaves the foreground; older releases take the boolean form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            service.stopForeground(removeNotification ? Service.STOP_FOREGROUND_REMOVE : Service.STOP_FOREGROUND_DETACH);
        } else {
            service.stopForeground(removeNotification);
        }
    }

    public static boolean isInternetConnectionAvailable(ConnectivityManager connectivityManager) {
        // No active network gives false; otherwise the INTERNET capability is required, which says
        // the network is meant to reach the internet, not that it has been validated to.
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
