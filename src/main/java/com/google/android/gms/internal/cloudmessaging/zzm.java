/*
 * GoogleApi client for cloud messaging; its static Api pairs the name CloudMessaging.API with the
 * zzh builder, and its instances are handed to the register and unregister remote calls, which
 * read its context.
 */
package com.google.android.gms.internal.cloudmessaging;

import android.content.Context;

import com.google.android.gms.cloudmessaging.CloudMessagingClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Api$ApiOptions;
import com.google.android.gms.common.api.Api$ClientKey;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApi$Settings;

public final class zzm extends GoogleApi implements CloudMessagingClient {
    public static final Api zzc;

    static {
        Api$ClientKey clientKey = new Api$ClientKey();
        // Created once, when the class is first loaded.
        Api api = new Api("CloudMessaging.API", new zzh(), clientKey);
        zzc = api;
    }

    public zzm(Context context, Api api, Api$ApiOptions apiOptions, GoogleApi$Settings settings) {
        super(context, api, apiOptions, settings);
    }
}
