/*
 * Stand-in for Cronet's Java fallback provider (cronet-fallback, which no registry serves): a
 * CronetEngine whose requests run over java.net.HttpURLConnection, with the UrlRequest callback
 * order of Cronet (redirect, response started, reads, then succeeded, failed or canceled).
 */
package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.NetworkException;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class JavaCronetProvider extends CronetProvider {

    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new Builder());
    }

    @Override
    public String getName() {
        return CronetProvider.PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        // A fixed "1" here; Cronet's provider reports the library's own version string.
        return "1";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /** Options that HttpURLConnection has no use for are accepted and left unused. */
    static final class Builder extends ICronetEngineBuilder {
        private String userAgent;

        @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean includeSubdomains, Date expiration) { return this; }
        @Override public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
        @Override public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) { return this; }
        @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableQuic(boolean value) { return this; }
        @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
        @Override public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
        @Override public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
        /**
         * Accepts any path, where Cronet's builder throws IllegalArgumentException when the path
         * is not an existing directory.
         */
        @Override public ICronetEngineBuilder setStoragePath(String value) { return this; }

        @Override
        public ICronetEngineBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public String getDefaultUserAgent() {
            // A fixed string here, whereas Cronet's builder composes its default user agent from
            // the app's package and the Cronet version.
            return "Cronet/JavaFallback";
        }

        @Override
        public ExperimentalCronetEngine build() {
            return new Engine(userAgent != null ? userAgent : getDefaultUserAgent());
        }
    }

    static final class Engine extends ExperimentalCronetEngine {
        private final String userAgent;
        private final ExecutorService networkExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "JavaCronet");
            thread.setDaemon(true);
            return thread;
        });

        Engine(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override public String getVersionString() { return "JavaCronet/1"; }
        @Override public void shutdown() { networkExecutor.shutdown(); }
        @Override public void startNetLogToFile(String fileName, boolean logAll) { }
        @Override public void stopNetLog() { }
        @Override public byte[] getGlobalMetricsDeltas() { return new byte[0]; }
        @Override public URLConnection openConnection(URL url) throws IOException { return url.openConnection(); }
        @Override public URLStreamHandlerFactory createURLStreamHandlerFactory() { return protocol -> null; }

        @Override
        public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) {
            throw new UnsupportedOperationException("Bidirectional streams are not supported");
        }

        @Override
        public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
            return new RequestBuilder(this, url, callback, executor);
        }
    }

    static final class RequestBuilder extends ExperimentalUrlRequest.Builder {
        private final Engine engine;
        private final String url;
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private final List<Map.Entry<String, String>> headers = new ArrayList<>();
        private String method;
        private UploadDataProvider uploadDataProvider;

        RequestBuilder(Engine engine, String url, UrlRequest.Callback callback, Executor executor) {
            this.engine = engine;
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        @Override public ExperimentalUrlRequest.Builder setHttpMethod(String method) { this.method = method; return this; }
        @Override public ExperimentalUrlRequest.Builder addHeader(String name, String value) { headers.add(new AbstractMap.SimpleEntry<>(name, value)); return this; }
        @Override public ExperimentalUrlRequest.Builder disableCache() { return this; }
        @Override public ExperimentalUrlRequest.Builder setPriority(int priority) { return this; }
        @Override public ExperimentalUrlRequest.Builder allowDirectExecutor() { return this; }

        @Override
        public ExperimentalUrlRequest.Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            // The given executor is dropped, so the provider and its sink run on the network
            // thread, while Cronet calls the provider on this executor.
            this.uploadDataProvider = provider;
            return this;
        }

        @Override
        public ExperimentalUrlRequest build() {
            // No check is made here or in start that a request with upload data carries a
            // Content-Type header, which Cronet enforces before it will start.
            return new Request(engine, url, method, headers, uploadDataProvider, callback, executor);
        }
    }

    static final class Request extends ExperimentalUrlRequest {
        private final Engine engine;
        private final String method;
        private final List<Map.Entry<String, String>> headers;
        private final UploadDataProvider uploadDataProvider;
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private final List<String> urlChain = new ArrayList<>();
        private String currentUrl;
        private HttpURLConnection connection;
        private InputStream body;
        private Info info;
        private long receivedBytes;
        private boolean started;
        private volatile boolean done;

        Request(Engine engine, String url, String method, List<Map.Entry<String, String>> headers,
                UploadDataProvider uploadDataProvider, UrlRequest.Callback callback, Executor executor) {
            this.engine = engine;
            this.currentUrl = url;
            this.method = method != null ? method : (uploadDataProvider != null ? "POST" : "GET");
            this.headers = headers;
            this.uploadDataProvider = uploadDataProvider;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public synchronized void start() {
            if (started) {
                throw new IllegalStateException("Request is already started");
            }
            started = true;
            engine.networkExecutor.execute(this::connect);
        }

        @Override
        public void followRedirect() {
            // Runs whenever called, with no check that a redirect is pending; Cronet throws
            // IllegalStateException when there is no redirect to follow.
            engine.networkExecutor.execute(this::connect);
        }

        @Override
        public void read(ByteBuffer buffer) {
            // The buffer need not be direct or have room left, and no state check is made; Cronet
            // rejects a non-direct or full buffer and a read out of turn.
            engine.networkExecutor.execute(() -> {
                if (done) {
                    return;
                }
                try {
                    byte[] chunk = new byte[buffer.remaining()];
                    int count = body != null ? body.read(chunk) : -1;
                    if (count < 0) {
                        finish();
                        executor.execute(() -> callback.onSucceeded(this, info));
                        return;
                    }
                    buffer.put(chunk, 0, count);
                    receivedBytes += count;
                    info.receivedByteCount = receivedBytes;
                    post(() -> callback.onReadCompleted(this, info, buffer));
                } catch (IOException e) {
                    fail(e);
                }
            });
        }

        @Override
        public void cancel() {
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            engine.networkExecutor.execute(() -> {
                closeConnection();
                executor.execute(() -> callback.onCanceled(this, info));
            });
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public void getStatus(UrlRequest.StatusListener listener) {
            // Reports only INVALID once done and IDLE otherwise, whereas Cronet also reports
            // in-progress states such as connecting or reading the response.
            executor.execute(() -> listener.onStatus(done ? UrlRequest.Status.INVALID : UrlRequest.Status.IDLE));
        }

        private void connect() {
            if (done) {
                return;
            }
            try {
                closeConnection();
                urlChain.add(currentUrl);
                HttpURLConnection connection = (HttpURLConnection) new URL(currentUrl).openConnection();
                this.connection = connection;
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(method);
                connection.setRequestProperty("User-Agent", engine.userAgent);
                for (Map.Entry<String, String> header : headers) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (uploadDataProvider != null) {
                    // The whole body is gathered in memory before any byte is sent, unlike Cronet,
                    // which streams it to the connection chunk by chunk.
                    byte[] upload = readUpload();
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(upload.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(upload);
                    }
                }
                int status = connection.getResponseCode();
                info = new Info(new ArrayList<>(urlChain), status, connection.getResponseMessage(), headersOf(connection));
                String location = connection.getHeaderField("Location");
                if (status >= 300 && status < 400 && location != null) {
                    currentUrl = new URL(new URL(currentUrl), location).toString();
                    String newLocation = currentUrl;
                    post(() -> callback.onRedirectReceived(this, info, newLocation));
                    return;
                }
                body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                post(() -> callback.onResponseStarted(this, info));
            } catch (IOException e) {
                fail(e);
            }
        }

        /** Cronet pulls the body from the provider through a sink; here the sink fills a buffer. */
        private byte[] readUpload() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOException[] error = new IOException[1];
            boolean[] last = new boolean[1];
            UploadDataSink sink = new UploadDataSink() {
                @Override public void onReadSucceeded(boolean finalChunk) { last[0] = finalChunk; }
                @Override public void onReadError(Exception exception) { error[0] = new IOException(exception); }
                @Override public void onRewindSucceeded() { }
                @Override public void onRewindError(Exception exception) { error[0] = new IOException(exception); }
            };
            long length = uploadDataProvider.getLength();
            ByteBuffer buffer = ByteBuffer.allocate(8192);
            while (error[0] == null && !last[0] && (length < 0 || out.size() < length)) {
                buffer.clear();
                // The sink must be called before read returns: a later call from another thread,
                // which Cronet allows, is not waited for.
                uploadDataProvider.read(sink, buffer);
                buffer.flip();
                if (buffer.remaining() == 0 && length < 0 && !last[0]) {
                    break;
                }
                out.write(buffer.array(), 0, buffer.remaining());
            }
            if (error[0] != null) {
                throw error[0];
            }
            return out.toByteArray();
        }

        private static Map<String, List<String>> headersOf(HttpURLConnection connection) {
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
            return headers;
        }

        /** Runs a callback on the caller's executor; an exception thrown by it fails the request. */
        private void post(ThrowingRunnable runnable) {
            executor.execute(() -> {
                if (done) {
                    return;
                }
                try {
                    runnable.run();
                } catch (Exception e) {
                    // A callback's exception reaches onFailed wrapped as a NetworkException, where
                    // Cronet reports it as a CallbackException.
                    fail(e);
                }
            });
        }

        private synchronized void finish() {
            done = true;
            closeConnection();
        }

        private void fail(Exception e) {
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            closeConnection();
            CronetException exception = e instanceof CronetException ? (CronetException) e : new JavaNetworkException(e);
            executor.execute(() -> callback.onFailed(this, info, exception));
        }

        private void closeConnection() {
            try {
                if (body != null) {
                    body.close();
                }
            } catch (IOException ignored) {
                // Closing a stream that the server already dropped.
            }
            body = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    static final class Info extends UrlResponseInfo {
        private final List<String> urlChain;
        private final int status;
        private final String statusText;
        private final Map<String, List<String>> headers;
        long receivedByteCount;

        Info(List<String> urlChain, int status, String statusText, Map<String, List<String>> headers) {
            this.urlChain = urlChain;
            this.status = status;
            this.statusText = statusText;
            this.headers = headers;
        }

        @Override public String getUrl() { return urlChain.get(urlChain.size() - 1); }
        @Override public List<String> getUrlChain() { return urlChain; }
        @Override public int getHttpStatusCode() { return status; }
        @Override public String getHttpStatusText() { return statusText; }
        @Override public Map<String, List<String>> getAllHeaders() { return Collections.unmodifiableMap(headers); }
        @Override public boolean wasCached() { return false; }
        @Override public String getNegotiatedProtocol() { return ""; }
        @Override public String getProxyServer() { return null; }
        @Override public long getReceivedByteCount() { return receivedByteCount; }

        @Override
        public List<Map.Entry<String, String>> getAllHeadersAsList() {
            List<Map.Entry<String, String>> list = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                for (String value : entry.getValue()) {
                    list.add(new AbstractMap.SimpleEntry<>(entry.getKey(), value));
                }
            }
            return list;
        }
    }

    static final class JavaNetworkException extends NetworkException {
        private final int errorCode;

        JavaNetworkException(Exception cause) {
            super("Request failed: " + cause, cause);
            if (cause instanceof UnknownHostException) {
                errorCode = ERROR_HOSTNAME_NOT_RESOLVED;
            } else if (cause instanceof SocketTimeoutException) {
                errorCode = ERROR_TIMED_OUT;
            } else if (cause instanceof ConnectException) {
                errorCode = ERROR_CONNECTION_REFUSED;
            } else {
                errorCode = ERROR_OTHER;
            }
        }

        @Override public int getErrorCode() { return errorCode; }
        @Override public int getCronetInternalErrorCode() { return 0; }
        /**
         * Always false here; Cronet's network exceptions report true for codes such as
         * ERROR_TIMED_OUT and ERROR_NETWORK_CHANGED.
         */
        @Override public boolean immediatelyRetryable() { return false; }
    }
}
