package fi.selbenix.booklibraryui.sharedaudio;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.zzk;
import com.google.android.gms.cast.framework.zzm;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.extensions.StringKt;

import java.util.ArrayList;
import java.util.List;

import unnamed.g6e;
import unnamed.jg0;
import unnamed.rj8;

public final class RichieCastOptionsProvider implements rj8 {
    @Override
    public List<g6e> getAdditionalSessionProviders(Context appContext) {
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context appContext) {
        // When the resource gives null, the built-in receiver id is used instead.
        String configuredReceiverId = StringKt.ifNotNullOrBlank(appContext.getString(R.string.booklibraryui_cast_receiver_id));
        String receiverApplicationId = configuredReceiverId == null ? "CC1AD845" : configuredReceiverId;
        ArrayList supportedNamespaces = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();
        ArrayList additionalItems = new ArrayList<>();
        // Options are built only when the default media options are present. Otherwise jg0.a is
        // called and null is returned.
        CastMediaOptions castMediaOptions = CastOptions.I;
        if (castMediaOptions != null) {
            zzk defaultZzk = CastOptions.G;
            zzm defaultZzm = CastOptions.H;
            // The constructor is positional, so reordering arguments silently changes unrelated
            // settings.
            return new CastOptions(receiverApplicationId, supportedNamespaces, true, launchOptions, false, castMediaOptions, false, 0.05000000074505806, false, false,
                    false, additionalItems, true, false, defaultZzk, defaultZzm, false, false);
        }
        jg0.a("use Optional.orNull() instead of Optional.or(null)");
        return null;
    }
}
