/*
 * Starts the given media browser service as a foreground service by sending an explicit intent for
 * its own class, and leaves foreground mode through a compatibility helper. start reports whether
 * the request was accepted, so the caller can react when the system refuses it.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Intent;
import android.os.Build;

import androidx.media.MediaBrowserServiceCompat;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.AndroidVersionUtils;

public final class ForegroundServiceHelper {
    private final MediaBrowserServiceCompat service;

    // Static entry point used by a shared synthetic lambda class.
    public static String $r8$lambda$OT_d0x8jurYWM3ru4hRNlkZxFkE() {
        return backgroundStartRefusedMessage();
    }

    public ForegroundServiceHelper(MediaBrowserServiceCompat service) {
        service.getClass();
        this.service = service;
    }

    private static final String backgroundStartRefusedMessage() {
        return "Cannot start service in background.";
    }

    public final boolean start() {
        Intent intent = new Intent(this.service, this.service.getClass());
        // From Android 12 the system may throw ForegroundServiceStartNotAllowedException while the
        // app is in the background; that case is logged and reported as false, while older
        // versions always return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                this.service.startForegroundService(intent);
                return true;
            } catch (ForegroundServiceStartNotAllowedException exception) {
                Log.debug(() -> "Cannot start service in background.");
                return false;
            }
        }
        this.service.startForegroundService(intent);
        return true;
    }

    public final void stop(boolean removeNotification) {
        AndroidVersionUtils.stopForegroundCompat(service, removeNotification);
    }
}
