/*
 * Implements two listener interfaces plus an apply() method on one class, and each method reads
 * the single untyped target field as a different type. invokeListener treats it as a playback-info
 * update, onComplete as a Download, and apply as a CctTransportBackend. A call whose type does not
 * match target fails with ClassCastException. apply() holds most of the logic: it POSTs a
 * gzip-compressed JSON body, turns send failures into synthetic status codes, returns redirect
 * targets without following them, and on 200 reads the wait the server asks for before the next
 * request.
 */
package fi.selbenix.richiefetch.download;

import androidx.appcompat.R$styleable;

import com.google.android.datatransport.cct.CctTransportBackend;
import com.google.android.datatransport.cct.internal.AutoValue_LogResponse;
import com.google.android.datatransport.cct.internal.LogResponse;
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.ExoPlayerImpl;
import com.google.android.exoplayer2.Player;
import com.google.firebase.encoders.EncodingException;

import fi.selbenix.richiefetch.manifest.Manifest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class DownloadCallback implements BasePlayer.ListenerInvocation, ManifestProvider.Completion {
    /**
     * Its runtime type must match the method that will be called, as shown by each method's cast.
     */
    public final Object target;

    public DownloadCallback(Object target) {
        this.target = target;
    }

    @Override
    public void invokeListener(Player.EventListener eventListener) {
        // Hands the playback parameters held in the update's playbackInfo to the given listener.
        eventListener.onPlaybackParametersChanged(((ExoPlayerImpl.PlaybackInfoUpdate) this.target).playbackInfo.playbackParameters);
    }

    @Override
    public void onComplete(Manifest manifest, boolean succeeded) {
        // Forwards the Download target, the manifest and the success flag to a static method on
        // Download.
        Download.$r8$lambda$ZR_YoVbZBg_cIIZSQnWfHnNEhm8((Download) this.target, manifest, succeeded);
    }

    /**
     * input must be a CctTransportBackend.HttpRequest. Returns an HttpResponse holding a status
     * code, an optional redirect URL and a wait in milliseconds. An IOException thrown while
     * reading the response status or body propagates to the caller.
     */
    public Object apply(Object input) throws IOException {
        CctTransportBackend backend = (CctTransportBackend) this.target;
        CctTransportBackend.HttpRequest request = (CctTransportBackend.HttpRequest) input;
        R$styleable.d("CctTransportBackend", "Making request to: %s", request.url);
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed here; the 301/302/307 branch below hands the Location URL
        // back to the caller instead.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
        // Content-Encoding gzip declares the compressed body written below. Accept-Encoding lets
        // the server compress its reply, which the response branch decodes.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        // The API key header is sent only when the request carries one.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // Send the gzipped request body
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream gzipStream = new GZIPOutputStream(outputStream)) {
            backend.dataEncoder.encode(request.requestBody,
                    new BufferedWriter(new OutputStreamWriter(gzipStream)));
        } catch (ConnectException | UnknownHostException e) {
            R$styleable.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new CctTransportBackend.HttpResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            R$styleable.e("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new CctTransportBackend.HttpResponse(400, null, 0L);
        }

        int responseCode = connection.getResponseCode();
        R$styleable.i("CctTransportBackend", "Status Code: " + responseCode);
        R$styleable.i("CctTransportBackend", "Content-Type: " + connection.getHeaderField("Content-Type"));
        R$styleable.i("CctTransportBackend", "Content-Encoding: " + connection.getHeaderField("Content-Encoding"));

        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new CctTransportBackend.HttpResponse(responseCode, new URL(location), 0L);
        }
        // Any other non-200 code, such as 404 or 503, is returned as-is with no URL and no wait.
        if (responseCode != 200) {
            return new CctTransportBackend.HttpResponse(responseCode, null, 0L);
        }

        try (InputStream inputStream = connection.getInputStream();
             InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                     ? new GZIPInputStream(inputStream)
                     : inputStream) {
            // The JSON body is parsed into a LogResponse, and only its nextRequestWaitMillis is
            // kept.
            long nextRequestWaitMillis = ((AutoValue_LogResponse) LogResponse.fromJson(
                    new BufferedReader(new InputStreamReader(responseStream)))).nextRequestWaitMillis;
            return new CctTransportBackend.HttpResponse(responseCode, null, nextRequestWaitMillis);
        }
    }
}
