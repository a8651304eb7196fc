/*
 * Supplies Cast framework options. The receiver application id comes from a string resource, or
 * from a fixed fallback id when that value yields nothing.
 */
package fi.selbenix.booklibraryui.sharedaudio;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.extensions.StringKt;

import java.util.List;

public final class RichieCastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Returns no additional session providers.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context appContext) {
        String configuredReceiverId = StringKt.ifNotNullOrBlank(appContext.getString(R.string.booklibraryui_cast_receiver_id));
        // When ifNotNullOrBlank returns null for the resource value, the hard-coded id is used
        // instead.
        String receiverApplicationId = configuredReceiverId == null ? "CC1AD845" : configuredReceiverId;
        // Everything else (launch options, media options, volume step) keeps the builder's defaults.
        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverApplicationId)
                .build();
    }
}
