package androidx.media3.extractor.text;

import com.google.android.gms.internal.measurement.zzags;
import com.google.android.gms.internal.measurement.zzagu;
import com.google.android.gms.measurement.internal.zzbo;
import com.google.android.gms.measurement.internal.zzfy;

import java.util.List;

public final class CueDecoder implements zzbo {
    public static final CueDecoder INSTANCE = new CueDecoder();

    @Override // com.google.android.gms.measurement.internal.zzbo
    public final Object zza() {
        // Touches zzfy so its static state is initialized before the flag is read.
        List flagList = zzfy.zzbk;
        // The result is discarded; the call is made only for its effect before the flag is read.
        zzags.zza.get();
        // Returns the flag's value as a Long.
        return (Long) zzagu.zza.zzb("measurement.rb.attribution.max_queue_time", 864000000L, 57).get();
    }
}
