/*
 * Provides a process-wide Open Measurement manager through a synchronized lazy singleton.
 * getInstance creates SCSOpenMeasurementManagerImpl by reflection and caches it. If that creation
 * throws for any reason, it caches a no-op subclass instead. In that subclass, initialize does
 * nothing and both session methods return null. Callers always get a non-null manager but must
 * handle a null session. The shared adViewVideoEvents listener only writes a debug line per volume
 * event.
 */
package com.callara.displaysdk.coresdkdisplay.components.openmeasurement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager;

import java.util.List;

public abstract class SCSOpenMeasurementManager {

    public static SCSOpenMeasurementManager sharedInstance = null;

    /** Told of a video ad's volume changes, at a position in seconds. */
    public interface AdViewVideoEvents {
        void onVolumeChange(SCSConstants.VideoEvent event, float position);
    }

    /**
     * Only logs the event and position, for example "video X at 2.5 s"; it has no other effect.
     */
    public final AdViewVideoEvents adViewVideoEvents = (event, position) ->
            SCSLog.getSharedInstance().logDebug("SCSOpenMeasurementManager", "video " + event + " at " + position + " s");

    /**
     * Synchronized so that concurrent first calls cannot create two instances or overwrite
     * sharedInstance with a second one.
     */
    public static synchronized SCSOpenMeasurementManager getInstance() {
        try {
            SCSOpenMeasurementManager manager = sharedInstance;
            if (manager != null) {
                return manager;
            }
            // Class.newInstance needs an accessible no-argument constructor; any failure here,
            // including a failed cast, falls into the catch block.
            SCSOpenMeasurementManager managerImpl = (SCSOpenMeasurementManager) SCSOpenMeasurementManagerImpl.class.newInstance();
            sharedInstance = managerImpl;
            return managerImpl;
        } catch (Exception e) {
            // No-op implementation used when the Open Measurement implementation cannot be instantiated
            SCSOpenMeasurementManager fallbackManager = new SCSOpenMeasurementManager() {
                @Override
                public final void initialize(Context context) {
                }

                @Override
                public final SCSOpenMeasurementManagerImpl.AdViewSessionImpl startSession(ViewGroup viewGroup, List list, boolean flag1, boolean flag2, SASRemoteLoggerManager remoteLoggerManager) {
                    return null;
                }

                @Override
                public final SCSOpenMeasurementManagerImpl.AdViewSessionImpl getSession(View view) {
                    return null;
                }
            };
            // The fallback is cached, so later calls return it directly and never retry creating
            // the real implementation.
            sharedInstance = fallbackManager;
            return fallbackManager;
        }
    }

    public abstract SCSOpenMeasurementManagerImpl.AdViewSessionImpl startSession(ViewGroup viewGroup, List list, boolean flag1, boolean flag2, SASRemoteLoggerManager remoteLoggerManager);

    public abstract void initialize(Context context);

    public abstract SCSOpenMeasurementManagerImpl.AdViewSessionImpl getSession(View view);
}
