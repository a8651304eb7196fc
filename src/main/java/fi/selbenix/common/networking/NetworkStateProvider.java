/*
 * The constructor stores the current state in a BehaviorSubject and then registers a
 * default-network callback. Each callback event runs the same connectivity check again and pushes
 * its result, and getConnectionListener drops repeated values. A null ConnectivityManager counts
 * as online, turns off monitoring and makes isWifiAvailable false. setMonitoringEnabled is
 * synchronized and ignores a request that matches the current state, so the callback is never
 * registered twice.
 */
package fi.selbenix.common.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

/**
 * Tells whether the device is online. While monitoring is on (the default), connectionListener
 * emits the new state on each change.
 */
public class NetworkStateProvider {

    private final ConnectivityManager mConnectivityManager;
    private final BehaviorSubject<Boolean> mConnectionSubject;
    private boolean mMonitoring;

    /**
     * One callback serves all three events, and none of them reads its arguments. Each one asks
     * for the current state again, so the order in which events arrive does not change the final
     * value.
     */
    private final ConnectivityManager.NetworkCallback mCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            publish();
        }

        @Override
        public void onLost(Network network) {
            publish();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            publish();
        }
    };

    public NetworkStateProvider(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The subject gets its first value before monitoring starts. A subscriber receives a value
        // at once, even when the manager is null and no callback is ever registered.
        mConnectionSubject = BehaviorSubject.createDefault(isInternetConnectionAvailable());
        setMonitoringEnabled(true);
    }

    public boolean isInternetConnectionAvailable() {
        return mConnectivityManager == null || AndroidVersionUtils.isInternetConnectionAvailable(mConnectivityManager);
    }

    /** A one-off check, with no monitoring. */
    public static boolean isInternetConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null || AndroidVersionUtils.isInternetConnectionAvailable(manager);
    }

    public boolean isWifiAvailable() {
        if (mConnectivityManager == null) {
            return false;
        }
        Network network = mConnectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network != null ? mConnectivityManager.getNetworkCapabilities(network) : null;
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Emits the current state first, then each change, without repeats.
     */
    public Observable<Boolean> getConnectionListener() {
        return mConnectionSubject.distinctUntilChanged();
    }

    public synchronized void setMonitoringEnabled(boolean enabled) {
        if (mConnectivityManager == null || enabled == mMonitoring) {
            return;
        }
        mMonitoring = enabled;
        if (enabled) {
            mConnectivityManager.registerDefaultNetworkCallback(mCallback);
            // Publishing right after registering means that a change made while monitoring was off
            // replaces the value the subject last held.
            publish();
        } else {
            mConnectivityManager.unregisterNetworkCallback(mCallback);
        }
    }

    private void publish() {
        mConnectionSubject.onNext(isInternetConnectionAvailable());
    }
}
