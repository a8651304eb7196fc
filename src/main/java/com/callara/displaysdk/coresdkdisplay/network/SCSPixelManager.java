/*
 * Sends fire-and-forget HTTP pixel requests through a shared OkHttp client and queues those that
 * cannot go out yet. callPixel(String) gives a URL a one-day deadline, then either flushes the
 * queue and sends the new pixel, or stores it when there is no network. The connectivity receiver
 * calls processStoredRequests, which drains the queue while a connection remains, and the failure
 * callback returns retriable pixels to that queue. One shared instance, attached to the
 * application context, holds the pending list, which is guarded by the instance's monitor.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class SCSPixelManager {
    public static SCSPixelManager sharedInstance;
    public Context mApplicationContext;
    /**
     * Queue of HttpPixel objects waiting for a connection or a retry; it is only touched while
     * holding this instance's lock.
     */
    public ArrayList mPendingPixels;
    public SCSPixelManager$1 networkStateReceiver;
    public OkHttpClient okHttpClient;

    public final void callPixel(String pixelUrl) {
        String pixelUrl2;
        synchronized (this) {
            if (pixelUrl == null) {
                return;
            }
            // Square brackets are percent-encoded before the request is built; for example, a[1]
            // becomes a%5B1%5D.
            pixelUrl2 = pixelUrl.replace("[", "%5B").replace("]", "%5D");
            // Without an attached context the pixel is dropped rather than queued.
            if (this.mApplicationContext == null) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // a pixel may still be sent up to one day after it was requested
            long timePixelCouldBeCalledWithinMe = currentTimeMillis + 86400000;
            SCSPixelManager$HttpPixel httpPixel = new SCSPixelManager$HttpPixel();
            httpPixel.pixelUrl = pixelUrl2;
            httpPixel.expirationDate = timePixelCouldBeCalledWithinMe;
            // Queued pixels are sent first, in list order, and the new pixel after them.
            if (hasNetworkConnection()) {
                processStoredRequests();
                callPixel(httpPixel);
                return;
            }
            // This nested lock is on the monitor already held, so being reentrant it changes
            // nothing.
            synchronized (this) {
                this.mPendingPixels.add(httpPixel);
            }
            return;
        }
    }

    /**
     * The first call needs a non-null context; later calls may pass null. With no instance yet and
     * a null context, it throws IllegalStateException.
     */
    public static synchronized SCSPixelManager getSharedInstance(Context context) {
        SCSPixelManager instance;
        synchronized (SCSPixelManager.class) {
            if (context != null) {
                if (sharedInstance == null) {
                    OkHttpClient pixelManagerClient = SCSUtil.getSharedOkHttpClient();
                    SCSPixelManager manager = new SCSPixelManager();
                    manager.okHttpClient = pixelManagerClient;
                    manager.mPendingPixels = new ArrayList();
                    manager.attachToContext(context);
                    sharedInstance = manager;
                } else if (sharedInstance.mApplicationContext == null) {
                    sharedInstance.attachToContext(context);
                }
            }
            instance = sharedInstance;
            if (instance == null) {
                throw new IllegalStateException("Pixel manager is null and was not properly initialized");
            }
        }
        return instance;
    }

    /**
     * Moves the connectivity receiver to the new application context. It unregisters from the
     * previous context, ignoring a receiver that was not registered there, and registers the same
     * receiver instance with a CONNECTIVITY_CHANGE filter. Passing the context that is already
     * attached does nothing, which avoids registering twice.
     */
    public final synchronized void attachToContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        Context previousContext = this.mApplicationContext;
        if (applicationContext == previousContext) {
            return;
        }
        if (previousContext != null && this.networkStateReceiver != null) {
            try {
                previousContext.unregisterReceiver(this.networkStateReceiver);
                SCSLog.getSharedInstance().logDebug("SCSPixelManager", "UN-REGISTER for context " + this.mApplicationContext);
            } catch (IllegalArgumentException ignored) {
            }
        }
        this.mApplicationContext = context.getApplicationContext();
        if (this.networkStateReceiver == null) {
            this.networkStateReceiver = new SCSPixelManager$1(this);
        }
        if (this.mApplicationContext != null) {
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            this.mApplicationContext.registerReceiver(this.networkStateReceiver, intentFilter);
            SCSLog.getSharedInstance().logDebug("SCSPixelManager", "attach to context " + this.mApplicationContext);
        }
    }

    public final void callPixel(SCSPixelManager$HttpPixel pixelObjet) {
        String pixelUrl = pixelObjet.pixelUrl;
        long timePixelCouldBeCalledWithinMe = pixelObjet.expirationDate;
        // -1 marks a pixel that never expires; any other deadline at or before now drops the pixel
        // without a request.
        if (timePixelCouldBeCalledWithinMe != -1 && timePixelCouldBeCalledWithinMe <= System.currentTimeMillis()) {
            return;
        }
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(pixelUrl);
            Request request = builder.build();
            // The request is sent asynchronously, and the callback decides whether the pixel is
            // requeued.
            this.okHttpClient.newCall(request).enqueue(new SCSPixelManager$2(this, timePixelCouldBeCalledWithinMe, pixelUrl, pixelObjet));
        } catch (IllegalArgumentException ignored) {
            SCSLog.getSharedInstance().logDebug("SCSPixelManager", "Illegal pixel url:" + pixelUrl);
        }
    }

    /**
     * Returns true when the active network has Wi-Fi (1), cellular (0) or Ethernet (3) transport,
     * and false when there is no active network or no capabilities. An exception from the
     * connectivity service returns true, so sending is still attempted. An attached context is
     * required.
     */
    public final boolean hasNetworkConnection() {
        Context context = this.mApplicationContext;
        context.getClass();
        Object systemService = context.getSystemService("connectivity");
        systemService.getClass();
        ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
        try {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                Boolean hasTransport = networkCapabilities == null ? null : Boolean.valueOf(networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(0) || networkCapabilities.hasTransport(3));
                if (hasTransport != null) {
                    return hasTransport.booleanValue();
                }
            }
            return false;
        } catch (Throwable unused) {
            return true;
        }
    }

    public final void processStoredRequests() {
        SCSPixelManager$HttpPixel pixel;
        synchronized (this) {
            if (this.mApplicationContext == null) {
                return;
            }
            try {
                // Takes pixels from the head of the list while a connection remains; remove(0) on
                // an empty list throws IndexOutOfBoundsException, which ends the loop.
                while (hasNetworkConnection()) {
                    synchronized (this) {
                        pixel = (SCSPixelManager$HttpPixel) this.mPendingPixels.remove(0);
                    }
                    callPixel(pixel);
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }
}
