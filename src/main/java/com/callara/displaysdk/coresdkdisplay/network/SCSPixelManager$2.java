/*
 * OkHttp callback for one pixel request, holding the pixel, its URL and its expiration date. On a
 * failure that may be retried, it puts the pixel back on the manager's pending list, under the
 * manager's lock, for processStoredRequests to send again. Successes and 404 responses are only
 * logged.
 */
package com.callara.displaysdk.coresdkdisplay.network;

import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.io.IOException;
import java.net.UnknownServiceException;

import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.Call;

public final class SCSPixelManager$2 implements Callback {
    public final SCSPixelManager this$0;
    public final long val$expirationDate;
    public final String val$url;
    public final SCSPixelManager$HttpPixel val$pixel;

    public SCSPixelManager$2(SCSPixelManager manager, long expirationDate, String url, SCSPixelManager$HttpPixel pixel) {
        this.this$0 = manager;
        this.val$expirationDate = expirationDate;
        this.val$url = url;
        this.val$pixel = pixel;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        String url = this.val$url;
        // no retry for expired pixels or when cleartext traffic is refused
        if (this.val$expirationDate <= 0 || ((exception instanceof UnknownServiceException) && exception.getMessage() != null && exception.getMessage().toLowerCase().startsWith("cleartext"))) {
            // This branch is also taken for -1, the never-expiring marker in callPixel, because
            // the test is <= 0.
            SCSLog.getSharedInstance().logDebug("SCSPixelManager", "Pixel call fail. Retry not allowed:" + url);
            return;
        } else {
            SCSLog.getSharedInstance().logDebug("SCSPixelManager", "Pixel call fail. Will retry to call url later :" + url);
            SCSPixelManager$HttpPixel pixel = this.val$pixel;
            // Locks the manager, the same monitor that callPixel and processStoredRequests hold
            // while touching mPendingPixels.
            synchronized (this.this$0) {
                this.this$0.mPendingPixels.add(pixel);
            }
            return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        String url = this.val$url;
        if (response.isSuccessful()) {
            SCSLog.getSharedInstance().logDebug("SCSPixelManager", "Successfully called URL: " + url);
        } else {
            // A 404 is dropped without retry; any other non-2xx code goes through onFailure with a
            // plain IOException, which requeues the pixel when its expiration is positive.
            if (response.code() == 404) {
                SCSLog.getSharedInstance().logDebug("SCSPixelManager", "Dropped URL because of 404 error: " + url);
            } else {
                onFailure(call, new IOException());
            }
        }
        // Closing releases the response body; an exception here is ignored because the outcome has
        // already been handled.
        try {
            response.close();
        } catch (Exception unused) {
        }
    }
}
