/*
 * Times one method call and may report it as telemetry on close: the constructor stores a
 * wall-clock start and an uptime mark, and close derives latency, samples by the rate, and hands
 * one MethodInvocation to a shared logger created on first use.
 */
package com.google.android.gms.net;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.zzw;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

public final class zzd implements AutoCloseable {
    public final Context zzd;
    public final int zzc_2;
    public final float zze;
    public final long zza;
    public final long zzb;
    /**
     * Status code put into the logged MethodInvocation; it starts at 13 and, being public and
     * non-final, can be set before close.
     */
    public int zzf = 13;

    public zzd(Context context, int methodId, float sampleRate) {
        this.zzc_2 = methodId;
        this.zzd = context;
        this.zze = sampleRate;
        this.zza = System.currentTimeMillis();
        this.zzb = SystemClock.uptimeMillis();
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        Context context = this.zzd;
        // Double-checked creation under the zzc.zzd lock, so concurrent first closes build only
        // one logger.
        if (zzc.zzb == null) {
            synchronized (zzc.zzd) {
                if (zzc.zzb == null) {
                    zzc.zzb = new zzc(context);
                }
            }
        }
        zzc telemetryLogger = zzc.zzb;
        int statusCode = this.zzf;
        long currentTimeMillis = System.currentTimeMillis();
        // Latency uses uptime, which wall-clock changes do not move; marks of 5000 and 5120 give
        // 120 ms.
        long uptimeMillis = SystemClock.uptimeMillis() - this.zzb;
        // nextFloat is in [0, 1), so a rate of 0.25 reports about one close in four, 0 never and
        // 1.0 always.
        if (ThreadLocalRandom.current().nextFloat() < this.zze) {
            int latency = (int) uptimeMillis;
            long startTime = this.zza;
            int methodId = this.zzc_2;
            synchronized (telemetryLogger) {
                // Logs only if nothing was logged yet or the last log is older than 30 minutes.
                AtomicLong lastLogTime = telemetryLogger.zza;
                if (lastLogTime.get() == -1L || SystemClock.uptimeMillis() - lastLogTime.get() > 1800000L) {
                    zzw logTask = telemetryLogger.zzc.log(new TelemetryData(0, Arrays.asList(new MethodInvocation(methodId, statusCode, -1, startTime, currentTimeMillis, null, null, 368, latency))));
                    zzb failureListener = new zzb(telemetryLogger);
                    logTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                    return;
                }
            }
            return;
        }
    }
}
