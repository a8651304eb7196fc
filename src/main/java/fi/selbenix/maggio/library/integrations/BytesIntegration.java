/*
 * Connects the RichieBytes library to the app. install first sets an event handler that writes
 * each Bytes event to LibraryAnalytics and adds the media-net module when the dependency flag is
 * set. It then subscribes to app configs on the UI scheduler. For each config delivered,
 * initializeIfNeeded reads a JSON string under the Bytes key of the config's extra map, parses it
 * and passes the result to RichieBytes.initializeIfNeeded. The subscription's disposable is
 * discarded, so it is never disposed here.
 */
package fi.selbenix.maggio.library.integrations;

import android.content.Context;

import fi.selbenix.bytes.BytesConfiguration;
import fi.selbenix.bytes.RichieBytes;
import fi.selbenix.bytes.medianet.RichieBytesMediaNet;
import fi.selbenix.common.Log;
import fi.selbenix.common.rx.DisposeKt;
import fi.selbenix.common.rx.SubscribeKt;
import fi.selbenix.common.rx.UiScheduler;
import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.maggio.library.analytics.BytesEventWriter;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.io.model.AppConfig;

import java.util.Map;

import kotlin.Unit;

import fi.selbenix.rxjava.Observable;

public final class BytesIntegration {
    public static final int $stable = 0;
    public static final BytesIntegration INSTANCE = new BytesIntegration();

    private BytesIntegration() {
    }

    /**
     * Static helper for the subscription lambda; it returns Unit so that the lambda fits a Kotlin
     * function type.
     */
    private static final Unit initializeFromConfig(Context context, AppConfig appConfig) {
        INSTANCE.initializeIfNeeded(context, appConfig);
        return Unit.INSTANCE;
    }

    public final void initializeIfNeeded(Context context, AppConfig appConfig) {
        BytesConfiguration bytesConfiguration;
        Map<String, String> extraConfig = appConfig.extraConfigJson;
        // A missing extra map or a missing Bytes entry quietly leaves Bytes uninitialized.
        if (extraConfig != null) {
            String bytesJson = extraConfig.get(Dependencies.INSTANCE.getKEY_BYTES());
            if (bytesJson != null) {
                // Malformed configuration JSON is logged as a warning and skipped, so one bad
                // config does not end the subscription.
                try {
                    bytesConfiguration = BytesConfiguration.Companion.fromJson(bytesJson);
                } catch (Throwable e) {
                    Log.warn(e);
                    bytesConfiguration = null;
                }
                if (bytesConfiguration != null) {
                    RichieBytes.INSTANCE.initializeIfNeeded(context, bytesConfiguration);
                }
            }
        }
    }

    public final void install(Context context, Observable<AppConfig> appConfigObservable) {
        // Only the application context is captured by the subscription, not the caller's context.
        Context applicationContext = context.getApplicationContext();
        RichieBytes.INSTANCE.setEventHandler(new BytesEventHandler(new BytesEventWriter(LibraryAnalytics.INSTANCE)));
        if (Dependencies.INSTANCE.getHasBytesMediaNet()) {
            RichieBytesMediaNet.INSTANCE.install();
        }
        // Every app config delivered on the UI thread may initialize Bytes.
        Observable<AppConfig> uiObservable = appConfigObservable.observeOn(UiScheduler.INSTANCE.getScheduler());
        DisposeKt.ignoreDisposable(SubscribeKt.subscribeNext(uiObservable, config -> initializeFromConfig(applicationContext, config)));
    }
}
