/*
 * Serializes a map to JSON text with JSONObject and returns null instead of throwing when
 * conversion fails, so callers must handle null.
 */
package com.callara.displaysdk.util.extension;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

/**
 * @hide
 */
public abstract class MapExtensionsKt {

    @Nullable
    public static final String toJSONString(@NonNull Map<?, ?> map) {
        try {
            return new JSONObject(map).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
