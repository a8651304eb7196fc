/*
 * Supplies the client builder for the CloudMessaging API: given the connection context, looper,
 * settings and callbacks, it creates the zzd client that remote calls are later run against.
 */
package com.google.android.gms.internal.cloudmessaging;

import android.content.Context;
import android.os.Looper;

import androidx.core.graphics.TypefaceCompatBaseImpl;

import com.google.android.gms.common.api.Api$ApiOptions$NoOptions;
import com.google.android.gms.common.api.internal.zabk;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class zzh extends TypefaceCompatBaseImpl {
    // Builds the client used by the CloudMessaging API.
    @Override
    public final GmsClient buildClient$1(Context context, Looper looper, ClientSettings clientSettings, Object obj, zabk connectionCallbacks, zabk onConnectionFailedListener) {
        // Options of any type other than NoOptions make this cast throw ClassCastException.
        Api$ApiOptions$NoOptions options = (Api$ApiOptions$NoOptions) obj;
        return new zzd(context, looper, 457, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }

    public zzh() {
        super(0);
    }
}
