package fi.selbenix.common.urldownload;

import android.os.Looper;

import fi.selbenix.common.Log;
import fi.selbenix.common.UiThreadExecutor;
import fi.selbenix.common.interfaces.Cancelable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One HTTP request, run by a download queue. The response body goes to the destination file, or
 * to memory when there is none. The listener hears of start, response, progress and completion.
 */
public class URLDownload implements Cancelable {

    public enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE;

        /** The method of this name in any case, e.g. "post"; null for an unknown one. */
        public static RequestMethod fromString(String name) {
            for (RequestMethod method : values()) {
                if (method.name().equalsIgnoreCase(name)) {
                    return method;
                }
            }
            return null;
        }
    }

    /**
     * Every callback does nothing unless overridden.
     */
    public abstract static class Listener {
        public void onStart(URLDownload download) {
        }

        public void onReceivedResponse(URLDownload download) {
        }

        public void onDownloadProgress(URLDownload download) {
        }

        public void onCompletion(URLDownload download, boolean success, Exception exception) {
        }
    }

    /**
     * By default only a successful (2xx) response has its body read; an error response completes
     * with its status code alone.
     */
    private static final ResponseInterceptor DEFAULT_RESPONSE_INTERCEPTOR =
            (statusCode, requestMethod, responseHeaders) -> statusCode >= 200 && statusCode <= 299;

    private final URL mURL;
    private final File mDestinationFile;
    private final Map<String, String> mRequestHeaders = new LinkedHashMap<>();
    private RequestMethod mRequestMethod = RequestMethod.GET;
    private String mContentType;
    private byte[] mBytesToUpload;
    private Listener mListener;
    private URLDownloadQueue mQueue;
    private Cancelable mNetworkRequest;
    private ResponseInterceptor mResponseInterceptor = DEFAULT_RESPONSE_INTERCEPTOR;
    private boolean mCanTryResume = true;
    private int mMaxRetryCount = -1;
    private int mConnectTimeout = 30000;
    private int mReadTimeout = 30000;
    private int mCallTimeout = 60000;

    private volatile boolean mCanceled;
    private volatile boolean mDidTimeout;
    private boolean mCheckForFullFileInNextRetry;
    private int mHttpStatusCode;
    private String mEtag;
    private Map<String, String> mResponseHeaders = Collections.emptyMap();
    private long mExpectedTotalContentLength;
    private long mReceivedTotalLength;
    private long mRangeBeginValue;
    private byte[] mDownloadedBytes;

    public URLDownload(URL url) {
        this(url, null);
    }

    public URLDownload(URL url, File destinationFile) {
        mURL = url;
        mDestinationFile = destinationFile;
    }

    /**
     * Returns null for a string that does not parse as a URL.
     */
    public static URL getUrlFromString(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.warn("Malformed URL: " + url);
            return null;
        }
    }

    public URL getURL() {
        return mURL;
    }

    public File getDestinationFile() {
        return mDestinationFile;
    }

    public synchronized void setRequestHeader(String name, String value) {
        mRequestHeaders.put(name, value);
    }

    public synchronized Map<String, String> getRequestHeaders() {
        return new LinkedHashMap<>(mRequestHeaders);
    }

    public void setBearerToken(String token) {
        setRequestHeader("Authorization", "Bearer " + token);
    }

    public RequestMethod getRequestMethod() {
        return mRequestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        mRequestMethod = requestMethod;
    }

    public String requestMethodString() {
        return mRequestMethod.name();
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public byte[] getBytesToUpload() {
        return mBytesToUpload;
    }

    public void setBytesToUpload(byte[] bytesToUpload) {
        mBytesToUpload = bytesToUpload;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setQueue(URLDownloadQueue queue) {
        mQueue = queue;
    }

    public Cancelable getNetworkRequest() {
        return mNetworkRequest;
    }

    public void setNetworkRequest(Cancelable networkRequest) {
        mNetworkRequest = networkRequest;
    }

    public ResponseInterceptor getResponseInterceptor() {
        return mResponseInterceptor;
    }

    public void setResponseInterceptor(ResponseInterceptor responseInterceptor) {
        mResponseInterceptor = responseInterceptor;
    }

    public boolean canTryResume() {
        return mCanTryResume;
    }

    public void setCanTryResume(boolean canTryResume) {
        mCanTryResume = canTryResume;
    }

    /**
     * A negative count leaves the retry count to the request's own default.
     */
    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        mMaxRetryCount = maxRetryCount;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public int getCallTimeout() {
        return mCallTimeout;
    }

    public void setCallTimeout(int callTimeout) {
        mCallTimeout = callTimeout;
    }

    public boolean didTimeout() {
        return mDidTimeout;
    }

    public void setDidTimeout(boolean didTimeout) {
        mDidTimeout = didTimeout;
    }

    public boolean checkForFullFileInNextRetry() {
        return mCheckForFullFileInNextRetry;
    }

    public void setCheckForFullFileInNextRetry(boolean check) {
        mCheckForFullFileInNextRetry = check;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        mHttpStatusCode = httpStatusCode;
    }

    public String getEtag() {
        return mEtag;
    }

    public void setEtag(String etag) {
        mEtag = etag;
    }

    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        mResponseHeaders = responseHeaders;
    }

    /**
     * Header names are matched without regard to case. Returns null when the header is absent.
     */
    public String getResponseHeader(String name) {
        for (Map.Entry<String, String> entry : mResponseHeaders.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public long getExpectedTotalContentLength() {
        return mExpectedTotalContentLength;
    }

    public void setExpectedContentLength(long expectedContentLength) {
        mExpectedTotalContentLength = expectedContentLength;
    }

    /**
     * Bytes received in this response; a resumed download adds them to getRangeBeginValue().
     */
    public long getReceivedTotalLength() {
        return mReceivedTotalLength;
    }

    public long getRangeBeginValue() {
        return mRangeBeginValue;
    }

    public void setRangeBeginValue(long rangeBeginValue) {
        mRangeBeginValue = rangeBeginValue;
    }

    public byte[] getDownloadedBytes() {
        return mDownloadedBytes;
    }

    public void setDownloadedBytes(byte[] downloadedBytes) {
        mDownloadedBytes = downloadedBytes;
    }

    /**
     * The body as text: the bytes in memory, else the destination file's content. Null when
     * neither holds a body.
     */
    public String getResponseAsUTF8String() {
        byte[] bytes = mDownloadedBytes;
        if (bytes == null && mDestinationFile != null && mDestinationFile.isFile()) {
            try {
                bytes = Files.readAllBytes(mDestinationFile.toPath());
            } catch (IOException e) {
                Log.error(e);
            }
        }
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Stops the running request and takes the download off its queue. The listener hears nothing
     * more of it.
     */
    @Override
    public void cancel() {
        mCanceled = true;
        Cancelable networkRequest = mNetworkRequest;
        if (networkRequest != null) {
            networkRequest.cancel();
        }
        URLDownloadQueue queue = mQueue;
        if (queue != null) {
            queue.cancelDownload(this);
        }
    }

    /**
     * Clears the state of an earlier run so that the download can be queued again. Its response
     * (status, ETag, headers, body) stays until the next response replaces it, so a download queued
     * again while it runs (a news feed asked for twice) completes with a response, not an empty one.
     */
    public void reset() {
        mCanceled = false;
        mDidTimeout = false;
        mNetworkRequest = null;
        mExpectedTotalContentLength = 0;
        mReceivedTotalLength = 0;
        mRangeBeginValue = 0;
    }

    public void onProgressUpdate(long receivedBytes, long expectedBytes) {
        mReceivedTotalLength = receivedBytes;
        mExpectedTotalContentLength = expectedBytes;
        notifyListener(listener -> listener.onDownloadProgress(this));
    }

    public void notifyListenerOnStart() {
        notifyListener(listener -> listener.onStart(this));
    }

    public void notifyListenerOnReceivedResponse() {
        notifyListener(listener -> listener.onReceivedResponse(this));
    }

    public void notifyListenerOnDownloadComplete(boolean success, Exception exception) {
        notifyListener(listener -> listener.onCompletion(this, success, exception));
    }

    /**
     * The listener hears on the main thread: at once when called there, else posted to it. Once
     * canceled, the download tells it nothing more.
     */
    private void notifyListener(Consumer<Listener> notification) {
        Runnable notify = () -> {
            Listener listener = mListener;
            if (listener != null && !mCanceled) {
                notification.accept(listener);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            UiThreadExecutor.INSTANCE.execute(notify);
        }
    }

    @Override
    public String toString() {
        return "URLDownload{" + mRequestMethod + " " + mURL + "}";
    }
}
