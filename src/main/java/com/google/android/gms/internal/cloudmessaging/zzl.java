/*
 * Remote call that registers: accept builds a callback around the caller's task, stamps the app's
 * version code into the stored RegisterRequest, then writes the callback, the request and call
 * metadata into a parcel under the service's interface token and sends it as transaction 1.
 */
package com.google.android.gms.internal.cloudmessaging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.wrappers.Wrappers;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzl implements RemoteCall {
    public final zzm zza;
    public final RegisterRequest zzb;

    public zzl(zzm cloudMessagingApi, RegisterRequest registerRequest) {
        this.zza = cloudMessagingApi;
        this.zzb = registerRequest;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object obj, Object obj2) {
        TaskCompletionSource completionSource = (TaskCompletionSource) obj2;
        BaseGmsClient client = (zzd) obj;
        zzm cloudMessagingApi = this.zza;
        zzi registerCallback = new zzi(cloudMessagingApi, completionSource);
        Context context = cloudMessagingApi.zab;
        // Stays 0 when the app's own package info cannot be read.
        int versionCode = 0;
        try {
            // The version code is read from the app's own package, found through the API object's
            // context.
            versionCode = Wrappers.packageManager(context).getPackageInfo(0, context.getPackageName()).versionCode;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        RegisterRequest registerRequest = this.zzb;
        // This writes into the request object held by this call, so every accept overwrites the
        // same field before the request is sent.
        registerRequest.zzf = versionCode;
        zze cloudMessagingService = (zze) client.getService();
        ComplianceOptions complianceOptions = new ComplianceOptions(-1, -1, 0, true);
        ApiMetadata apiMetadata = new ApiMetadata(complianceOptions, true);
        apiMetadata.zze = false;
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
        int i = zzc.$r8$clinit;
        obtain.writeStrongBinder(registerCallback);
        // As in the unregister call, the 1 flags a present parcelable, and the write order must
        // match the service's read order.
        obtain.writeInt(1);
        registerRequest.writeToParcel(obtain, 0);
        obtain.writeInt(1);
        apiMetadata.writeToParcel(obtain, 0);
        cloudMessagingService.zzb(obtain, 1);
    }
}
