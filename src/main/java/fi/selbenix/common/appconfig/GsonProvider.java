/*
 * Holds one shared Gson, built on the first getDefaultGson call through Kotlin's synchronized lazy
 * initialisation and reused afterwards. Its builder registers custom adapters so Date fields use
 * the DateFormats patterns, and Guid and URL fields use their own parsers.
 */
package fi.selbenix.common.appconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.selbenix.common.Guid;

import java.net.URL;
import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class GsonProvider {

    public static final GsonProvider INSTANCE = new GsonProvider();

    private static final Lazy<Gson> defaultGsonDelegate$delegate = LazyKt.lazy(() -> defaultGsonDelegate_delegate$createDefaultGson());

    public final Gson getDefaultGson() {
        return defaultGsonDelegate$delegate.getValue();
    }

    private static Gson defaultGsonDelegate_delegate$createDefaultGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateParser(DateFormats.INSTANCE.formats()));
        builder.registerTypeAdapter(Guid.class, new GuidParser());
        builder.registerTypeAdapter(URL.class, new UrlParser());
        return builder.create();
    }

    private GsonProvider() {
    }
}
