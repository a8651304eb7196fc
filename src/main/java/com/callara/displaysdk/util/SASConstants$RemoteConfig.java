package com.callara.displaysdk.util;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig;
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig$SmartConfig;
import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig$SmartConfig$AdCallParameters;

import java.util.Collections;
import java.util.Map;

import kotlin.collections.CollectionsKt__CollectionsKt;
import kotlin.collections.EmptyMap;

public abstract class SASConstants$RemoteConfig {

    @NonNull
    public static final SCSRemoteConfig DEFAULT_CONFIG;

    static {
        // The default iabFrameworks list holds the integers 1 to 7 inclusive, stored as an
        // additional ad call parameter.
        final Map<String, Object> additionalParameters = Collections.singletonMap("iabFrameworks",
                CollectionsKt__CollectionsKt.listOf(new Integer[]{1, 2, 3, 4, 5, 6, 7}));
        // There are no parameter overrides by default; only the additional parameters map has
        // content.
        final EmptyMap emptyMap = EmptyMap.INSTANCE;
        final SCSRemoteConfig$SmartConfig$AdCallParameters parametersOverride = new SCSRemoteConfig$SmartConfig$AdCallParameters(emptyMap,
                additionalParameters);
        final SCSRemoteConfig$SmartConfig smartOverride = new SCSRemoteConfig$SmartConfig(
                0, "https://mobile.smartadserver.com", parametersOverride, -1, "");
        DEFAULT_CONFIG = new SCSRemoteConfig(10, null, smartOverride,
                null, 0, "-1");
    }

}
