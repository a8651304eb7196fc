/*
 * Filters, samples, batches and posts remote logs to one HTTP endpoint. generateLog first drops
 * logs below minimumLogLevel. It then keeps about one in N logs, where N is the sampling rate for
 * that level, and returns a timestamped SCSRemoteLog or null. log converts a kept log to JSON,
 * appends it to pendingLogs and calls sendLogs at once. sendLogs moves the whole queue into one
 * POST request. pendingLogs also serves as the lock shared by log, sendLogs and the failure
 * callback. With the constructor defaults, minimumLogLevel is NONE, which rejects DEBUG through
 * ERROR, and NONE itself has a sampling rate of 0. So nothing is generated until the minimum level
 * is lowered.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger;

import com.callara.displaysdk.coresdkdisplay.components.remotelogger.node.SCSLogNode;
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil;
import com.callara.displaysdk.coresdkdisplay.util.logging.SCSLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SCSRemoteLogger {
    /**
     * Read each time a request is built, so a change applies to the next batch sent.
     */
    public String endPointUrl;

    /**
     * Holds JSONObjects that are waiting to be sent; every access is synchronized on this list.
     */
    public final ArrayList pendingLogs = new ArrayList();
    public final OkHttpClient okHttpClient;

    public final SimpleDateFormat dateFormat;
    /**
     * Each rate N keeps roughly one log in N at that level; the defaults are 10000, 1000, 100 and
     * 100, and a rate of 1 keeps every log.
     */
    public int debugSamplingRate;
    public int infoSamplingRate;
    public int warningSamplingRate;
    public int errorSamplingRate;
    public SCSRemoteLog.LogLevel minimumLogLevel;

    public SCSRemoteLogger(String endPointUrl) {
        this.okHttpClient = SCSUtil.getSharedOkHttpClientWithoutCookies();
        this.endPointUrl = endPointUrl;
        this.debugSamplingRate = 10000;
        this.infoSamplingRate = 1000;
        this.warningSamplingRate = 100;
        this.errorSamplingRate = 100;
        this.minimumLogLevel = SCSRemoteLog.LogLevel.NONE;
        // The timestamp has millisecond precision and a numeric offset, which is always +0000
        // because the time zone is set to UTC below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        this.dateFormat = simpleDateFormat;
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final SCSRemoteLog generateLog(String message, SCSRemoteLog.LogLevel level, String type, String baseUrl, List<SCSLogNode> nodes) {
        int samplingRate;
        // For example, with the minimum set to WARNING (2), an INFO log (1) returns null here,
        // while WARNING and ERROR logs go on to sampling.
        if (level.level < this.minimumLogLevel.level) {
            return null;
        }
        int ordinal = level.ordinal();
        if (ordinal == 0) {
            samplingRate = this.debugSamplingRate;
        } else if (ordinal == 1) {
            samplingRate = this.infoSamplingRate;
        } else if (ordinal == 2) {
            samplingRate = this.warningSamplingRate;
        } else if (ordinal == 3) {
            samplingRate = this.errorSamplingRate;
        } else {
            samplingRate = 0;
        }
        // Only one log out of samplingRate is kept
        if (samplingRate != 0 && new Random().nextInt(Integer.MAX_VALUE) % samplingRate == 0) {
            Date date = new Date();
            String timestamp = this.dateFormat.format(date);
            // The same rate is stored on the log so that the JSON carries the sampling factor it
            // was kept under.
            int ordinal2 = level.ordinal();
            int logSamplingRate = 0;
            if (ordinal2 == 0) {
                logSamplingRate = this.debugSamplingRate;
            } else if (ordinal2 == 1) {
                logSamplingRate = this.infoSamplingRate;
            } else if (ordinal2 == 2) {
                logSamplingRate = this.warningSamplingRate;
            } else if (ordinal2 == 3) {
                logSamplingRate = this.errorSamplingRate;
            }
            SCSRemoteLog log = new SCSRemoteLog();
            log.timestamp = timestamp;
            log.message = message;
            log.level = level;
            log.samplingRate = logSamplingRate;
            log.type = type;
            log.nodes = nodes;
            try {
                // A malformed URL still yields a log, only without baseUrl, so host and secured
                // are left out of its JSON.
                log.baseUrl = new URL(baseUrl);
                return log;
            } catch (MalformedURLException e) {
                return log;
            }
        }
        return null;
    }

    public final void log(SCSRemoteLog log, List<SCSLogNode> list) {
        // JSON is built while holding the lock; the nested sendLogs call takes the same monitor
        // again, which Java allows.
        synchronized (this.pendingLogs) {
            JSONObject jsonObject = SCSRemoteLogUtils.generateJSONObject(log, list);
            if (jsonObject != null) {
                this.pendingLogs.add(jsonObject);
                sendLogs();
            } else {
                SCSLog.getSharedInstance().logDebug("SCSRemoteLogger", "Unable to create JSON for log " + log);
            }
        }
    }

    public final Request requestFromPendingLogs(ArrayList logs) {
        Request.Builder builder = new Request.Builder();
        builder.url(this.endPointUrl);
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/json");
        // ArrayList.toString joins the JSONObjects' JSON text as "[{...}, {...}]", which makes the
        // body a JSON array of logs.
        builder.post(RequestBody.create(logs.toString(), MediaType.parse("application/json; charset=utf-8")));
        return builder.build();
    }

    public final void sendLogs() {
        synchronized (this.pendingLogs) {
            if (this.pendingLogs.size() <= 0) {
                return;
            }
            // The queue is copied and then cleared, so logs added while this request is in flight
            // form the next batch.
            final ArrayList currentLogs = new ArrayList(this.pendingLogs);
            this.pendingLogs.clear();
            this.okHttpClient.newCall(requestFromPendingLogs(currentLogs)).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    SCSLog.getSharedInstance().logDebug("SCSRemoteLogger", "logs not sent, retrying...");
                    // Put the logs back so they are sent with the next batch
                    synchronized (SCSRemoteLogger.this.pendingLogs) {
                        // Failed logs are not retried right away; they go out with the batch sent
                        // by the next log call.
                        SCSRemoteLogger.this.pendingLogs.addAll(currentLogs);
                    }
                }

                @Override
                public final void onResponse(Call call, Response response) {
                    // Unlike a network failure, a non-successful HTTP response drops the batch; it
                    // is not queued again.
                    if (response.isSuccessful()) {
                        SCSLog.getSharedInstance().logDebug("SCSRemoteLogger", "logs sent successfully");
                    } else {
                        SCSLog.getSharedInstance().logDebug("SCSRemoteLogger", "logs not sent, discarding...");
                    }
                    try {
                        // Closing releases the response and its connection; any exception thrown
                        // while closing is ignored.
                        response.close();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
