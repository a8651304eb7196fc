/*
 * Remote call that unregisters: once the client is connected, accept builds a status callback
 * around the caller's task, writes the callback, the stored UnregisterRequest and call metadata
 * into a parcel under the service's interface token, and sends it as transaction 2; the callback
 * later completes the task.
 */
package com.google.android.gms.internal.cloudmessaging;

import android.os.Parcel;

import com.google.android.gms.cloudmessaging.UnregisterRequest;
import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzk implements RemoteCall {
    public final zzm zza;
    public final UnregisterRequest zzb;

    public zzk(zzm cloudMessagingApi, UnregisterRequest unregisterRequest) {
        this.zza = cloudMessagingApi;
        this.zzb = unregisterRequest;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object obj, Object obj2) {
        TaskCompletionSource completionSource = (TaskCompletionSource) obj2;
        BaseGmsClient client = (zzd) obj;
        zzj statusCallback = new zzj(this.zza, completionSource);
        zze cloudMessagingService = (zze) client.getService();
        ComplianceOptions complianceOptions = new ComplianceOptions(-1, -1, 0, true);
        ApiMetadata apiMetadata = new ApiMetadata(complianceOptions, false);
        apiMetadata.zze = false;
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
        int i = zzc.$r8$clinit;
        obtain.writeStrongBinder(statusCallback);
        // Each 1 written before a parcelable marks that argument as present, so the order of
        // writes here must match the order in which the service reads them.
        obtain.writeInt(1);
        this.zzb.writeToParcel(obtain, 0);
        obtain.writeInt(1);
        apiMetadata.writeToParcel(obtain, 0);
        cloudMessagingService.zzb(obtain, 2);
    }
}
