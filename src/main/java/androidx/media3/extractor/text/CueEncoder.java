/*
 * Serializes cues into bytes and, separately, supplies a measurement flag value as an int. encode
 * turns each cue into a Bundle, stores that list and a long together in one Bundle, and marshals
 * it through a pooled Parcel.
 */
package androidx.media3.extractor.text;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.zzags;
import com.google.android.gms.internal.measurement.zzagu;
import com.google.android.gms.measurement.internal.zzbo;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CueEncoder implements zzbo {
    public static final CueEncoder INSTANCE = new CueEncoder();

    /**
     * Cue order is kept. The list goes under key "c" and the long under "d", so a reader must use
     * the same keys.
     */
    public static byte[] encode(ImmutableList cues, long longValue) {
        CueEncoder$$ExternalSyntheticLambda0 toBundle = new CueEncoder$$ExternalSyntheticLambda0();
        ArrayList bundles = new ArrayList<>(cues.size());
        Iterator iterator = cues.iterator();
        while (iterator.hasNext()) {
            bundles.add((Bundle) toBundle.apply(iterator.next()));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", bundles);
        bundle.putLong("d", longValue);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        // The bytes are taken before recycle, because the Parcel goes back to the pool and must
        // not be used afterwards.
        parcel.recycle();
        return bytes;
    }

    @Override // com.google.android.gms.measurement.internal.zzbo
    public final Object zza() {
        // Touches zzfy so its static state is initialized before the flag is read.
        List flagList = zzfy.zzbk;
        zzags.zza.get();
        // The Long flag, whose default is 90, is narrowed to an int before it is returned.
        return (int) ((Long) zzagu.zza.zzb("measurement.rb.attribution.client.min_time_after_boot_seconds", 90L, 55)
                .get()).longValue();
    }
}
