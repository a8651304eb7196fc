/*
 * Binder callback that takes a Status sent back by the service and uses it to complete the task
 * source of a pending remote call.
 */
package com.google.android.gms.internal.cloudmessaging;

import android.os.Parcel;

import androidx.core.graphics.TypefaceCompatUtil;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class zzj extends zab {
    public final TaskCompletionSource zza;

    public zzj(zzm cloudMessagingApi, TaskCompletionSource completionSource) {
        super("com.google.android.gms.common.api.internal.IStatusCallback");
        this.zza = completionSource;
        // The API object is only checked for null, not kept.
        Objects.requireNonNull(cloudMessagingApi);
    }

    @Override
    public final boolean zaa(int i, Parcel parcel, Parcel parcel2) {
        // Only transaction code 1 is handled; any other code returns false and leaves the task
        // untouched.
        if (i != 1) {
            return false;
        }
        Status status = (Status) zac.zaa(parcel, Status.CREATOR);
        zac.zad(parcel);
        TypefaceCompatUtil.setResultOrApiException(status, null, this.zza);
        return true;
    }
}
