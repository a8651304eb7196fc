/*
 * A single Runnable carries many small deferred tasks, and the integer given to its constructor
 * picks which branch of run() executes. The branches deliver a retrieved Typeface, run a Callable
 * and hand its result to a Consumer through a Handler, replay lifecycle callbacks up to a stored
 * state, and perform measurement steps such as storing default event parameters, routing events
 * and fetching an app instance id. Others step a header fling animation, update badge coordinates,
 * and set up ad web views, video controls and a video player. The three Object fields hold an
 * owner and two arguments whose real types depend on the selector, so each branch casts them to
 * what it expects, and a selector paired with the wrong arguments fails with a ClassCastException
 * when run. Case 2 posts a new instance with selector 1 to pass its result on, and case 15 reposts
 * itself each animation frame until its scroller stops.
 */
package androidx.core.provider;

import _COROUTINE._BOUNDARY;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.appcompat.view.ActionBarPolicy;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NavUtils;
import androidx.core.util.Consumer;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat$Api16Impl;

import com.fasterxml.jackson.core.type.WritableTypeId;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer$Builder;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet$ListenerHolder;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzb;
import com.google.android.gms.common.api.internal.zzd;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.measurement.zzbw;
import com.google.android.gms.internal.measurement.zzby;
import com.google.android.gms.internal.measurement.zzc;
import com.google.android.gms.internal.measurement.zzca;
import com.google.android.gms.internal.measurement.zzcv;
import com.google.android.gms.internal.measurement.zzfc$zzd;
import com.google.android.gms.internal.measurement.zzfi$zze;
import com.google.android.gms.internal.measurement.zzfi$zze$zza;
import com.google.android.gms.internal.measurement.zzfi$zzg;
import com.google.android.gms.internal.measurement.zzfi$zzg$zza;
import com.google.android.gms.measurement.internal.zzad;
import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzbb;
import com.google.android.gms.measurement.internal.zzbg;
import com.google.android.gms.measurement.internal.zzfk;
import com.google.android.gms.measurement.internal.zzfr;
import com.google.android.gms.measurement.internal.zzft;
import com.google.android.gms.measurement.internal.zzfw;
import com.google.android.gms.measurement.internal.zzgl;
import com.google.android.gms.measurement.internal.zzgm;
import com.google.android.gms.measurement.internal.zzgp;
import com.google.android.gms.measurement.internal.zzgy;
import com.google.android.gms.measurement.internal.zzhf;
import com.google.android.gms.measurement.internal.zzhj;
import com.google.android.gms.measurement.internal.zzih$zza;
import com.google.android.gms.measurement.internal.zzii;
import com.google.android.gms.measurement.internal.zzjo;
import com.google.android.gms.measurement.internal.zzkp;
import com.google.android.gms.measurement.internal.zzly;
import com.google.android.gms.measurement.internal.zzmp;
import com.google.android.gms.measurement.internal.zzmz;
import com.google.android.gms.measurement.internal.zznc;
import com.google.android.gms.measurement.internal.zznd;
import com.google.android.gms.measurement.internal.zzo;
import com.google.android.gms.tasks.zzr;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.HeaderBehavior;
import com.google.android.material.badge.BadgeDrawable;
import com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.smartadserver1.internal.g;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager$AdViewSession$FriendlyObstructionPurpose;
import com.smartadserver.android.library.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl$AdViewSessionImpl;
import com.smartadserver.android.library.ui.SASAdView$6;
import com.smartadserver.android.library.ui.SASAdView$6$1;
import com.smartadserver.android.library.ui.SASNativeVideoControlsLayer;
import com.smartadserver.android.library.ui.SASNativeVideoLayer;
import com.smartadserver.android.library.ui.SASNativeVideoLayer$34;
import com.smartadserver.android.library.ui.SASNativeVideoLayer$35;
import com.smartadserver.android.library.ui.SASNativeVideoLayer$SASSimpleExoPlayerHandler;
import com.smartadserver.android.library.ui.SASWebView;
import com.smartadserver.android.library.util.SASUtil$2$1;

import io.sentry.SentryTraceHeader;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.TuplesKt;

import okio._Platform;

/**
 * Each instance is built for one selector and holds that branch's inputs, so the same object can
 * be posted to a Handler, a view or an executor and run later on that thread.
 */
public final class CallbackWithHandler$1 implements Runnable {
    /**
     * Selects the branch of run(): the values 0 through 22 have their own cases, and any other
     * value falls through to evaluating JavaScript in a WebView.
     */
    public final int $r8$classId;
    /**
     * Holds the owner or receiver for the chosen branch. Despite its name it can be a Handler, a
     * Bundle, JobParameters, a behavior or a layer, and in case 1 it is the posting instance and
     * is not read.
     */
    public final Object this$0;
    /**
     * First argument. In case 2 it is the Callable to run, in case 12 the AtomicReference to fill,
     * and elsewhere a view, a string or a measurement object, depending on the selector.
     */
    public final Object val$callback;
    /**
     * Second argument. It is a Typeface only in case 0; other branches use it for a Consumer, a
     * key string, a zzo, a View, an HTML string or a Drawable.
     */
    public final Object val$typeface;

    /**
     * Stores the owner first. Case 2 uses this form to build its follow-up, with this as the
     * owner, the Consumer as the callback, the call result as the argument and selector 1.
     */
    public CallbackWithHandler$1(Object owner, Object callback, Object argument, int classId) {
        this.$r8$classId = classId;
        this.this$0 = owner;
        this.val$callback = callback;
        this.val$typeface = argument;
    }

    /**
     * Same fields in a different parameter order. The trailing int is never stored and only
     * separates this overload from the first constructor.
     */
    public CallbackWithHandler$1(Object callback, Object argument, Object owner, int classId, int unused) {
        this.$r8$classId = classId;
        this.val$callback = callback;
        this.val$typeface = argument;
        this.this$0 = owner;
    }

    /**
     * Case 0: reads mPointerIcon from the PointerIconCompat and forwards the Typeface to it; when
     * that field is null, the font is dropped silently.
     */
    private void runOnFontRetrieved() {
        PointerIconCompat compat = (PointerIconCompat) this.val$callback;
        Typeface typeface1 = (Typeface) this.val$typeface;
        _BOUNDARY mPointerIcon = (_BOUNDARY) compat.mPointerIcon;
        if (mPointerIcon != null) {
            mPointerIcon.onFontRetrieved(typeface1);
        }
    }

    /**
     * Case 3: brings a LifecycleCallback up to the state count held in zzc of the zzb owner,
     * calling each step in order. For example, a zzc of 3 yields onCreate, onStart and onResume,
     * but not onStop. zzc is read from the owner again before each later step, so a change made by
     * an earlier callback affects the remaining steps.
     */
    private final void runLifecycleCallbackZzb() {
        Object o = this.this$0;
        zzb zzb1 = (zzb) o;
        int zzc1 = zzb1.zzc;
        Object o1 = this.val$callback;
        if (zzc1 > 0) {
            LifecycleCallback callback1 = (LifecycleCallback) o1;
            Bundle zzd1 = zzb1.zzd;
            // onCreate gets the nested Bundle stored under the key in val$typeface, or null when
            // the owner has no saved Bundle or no entry under that key.
            callback1.onCreate(zzd1 != null ? zzd1.getBundle((String) this.val$typeface) : null);
        }
        if (((zzb) this.this$0).zzc >= 2) {
            ((LifecycleCallback) o1).onStart();
        }
        if (((zzb) this.this$0).zzc >= 3) {
            ((LifecycleCallback) o1).onResume();
        }
        if (((zzb) this.this$0).zzc >= 4) {
            ((LifecycleCallback) o1).onStop();
        }
        if (((zzb) this.this$0).zzc >= 5) {
            ((LifecycleCallback) o1).getClass();
        }
    }

    /**
     * Case 4: the same catch-up sequence as runLifecycleCallbackZzb, driven by the zzc and zzd
     * fields of a zzd owner; the two methods should change together.
     */
    private final void runLifecycleCallbackZzd() {
        Object o = this.this$0;
        zzd zzd1 = (zzd) o;
        int zzc1 = zzd1.zzc;
        Object o1 = this.val$callback;
        if (zzc1 > 0) {
            LifecycleCallback callback1 = (LifecycleCallback) o1;
            Bundle zzd2 = zzd1.zzd;
            callback1.onCreate(zzd2 != null ? zzd2.getBundle((String) this.val$typeface) : null);
        }
        if (((zzd) this.this$0).zzc >= 2) {
            ((LifecycleCallback) o1).onStart();
        }
        if (((zzd) this.this$0).zzc >= 3) {
            ((LifecycleCallback) o1).onResume();
        }
        if (((zzd) this.this$0).zzc >= 4) {
            ((LifecycleCallback) o1).onStop();
        }
        if (((zzd) this.this$0).zzc >= 5) {
            ((LifecycleCallback) o1).getClass();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Locals declared before the switch are shared by several branches: f is the volume used
        // when muted in case 22, and zzb1 and result track the loaded zzb in case 9. s must exist
        // before case 11's try so its finally block can read it.
        int i = this.$r8$classId;
        float f = 0.0F;
        com.google.android.gms.internal.measurement.zzb zzb1 = null;
        String s = null;
        Object result = null;
        switch (i) {
            case 0:
                runOnFontRetrieved();
                return;
            // Case 1 is the second half of case 2's handoff and runs on the Handler's thread. It
            // passes the value, which may be null, to the Consumer cast as FontRequestWorker$2.
            case 1: {
                Consumer consumer = (Consumer) this.val$callback;
                Object value1 = this.val$typeface;
                ((FontRequestWorker$2) consumer).accept(value1);
                return;
            }
            // Case 2 runs the Callable on whichever thread executes this Runnable. It posts only
            // after call() returns, so the Consumer always sees a finished value, and it sees null
            // if the call threw.
            case 2: {
                try {
                    result = ((Callable) this.val$callback).call();
                } catch (Exception e) {
                    // a failed call posts a null result
                }
                Consumer consumer = (Consumer) this.val$typeface;
                ((Handler) this.this$0).post(new CallbackWithHandler$1(this, consumer, result, 1));
                return;
            }
            case 3:
                runLifecycleCallbackZzb();
                return;
            case 4:
                runLifecycleCallbackZzd();
                return;
            // Case 5: sends a Bundle carrying the package name to the zzby binder as a parcel
            // transaction and reads back a Bundle. A null reply or any exception is logged through
            // zzk.zzd, and a null zzby is logged through zzk.zzg without making the request.
            case 5: {
                zzgl zzgl1 = (zzgl) this.this$0;
                zzgm zza1 = zzgl1.zza;
                String zzb2 = zzgl1.zzb;
                zzby zzby1 = (zzby) this.val$callback;
                zzhf zza2 = zza1.zza;
                zzgy zzl = zza2.zzl;
                zzhf.zza$1(zzl);
                zzl.zzt();
                zzfr zzk = zza2.zzk;
                if (zzby1 != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", zzb2);
                    try {
                        zaa zaa1 = (zzca) zzby1;
                        Parcel parcel = zaa1.a_();
                        zzbw.zza(parcel, bundle);
                        Parcel parcel1 = zaa1.zza(parcel, 1);
                        Bundle bundle1 = (Bundle) zzbw.zza(parcel1, Bundle.CREATOR);
                        // The reply parcel is recycled only after the Bundle has been read out of
                        // it, since reading from a recycled parcel is not allowed.
                        parcel1.recycle();
                        if (bundle1 == null) {
                            zzhf.zza$1(zzk);
                            zzk.zzd.zza("Install Referrer Service returned a null response");
                        }
                    } catch (Exception e) {
                        zzhf.zza$1(zzk);
                        String message = e.getMessage();
                        zzk.zzd.zza(message, "Exception occurred while retrieving the Install Referrer");
                    }
                } else {
                    zzhf.zza$1(zzk);
                    zzk.zzg.zza("Attempting to use Install Referrer Service while it is not initialized");
                }
                zzgy zzl1 = zza1.zza.zzl;
                zzhf.zza$1(zzl1);
                zzl1.zzt();
                throw new IllegalStateException("Unexpected call on client side");
            }
            // Case 6: copies the incoming Bundle so invalid entries can be removed without
            // touching the caller's Bundle. Null keys, and values that zzn.zzb turns into null,
            // are logged and dropped; each surviving value is written back through zzn.zza. A null
            // or empty input yields a zzbb over an empty Bundle, so an empty parameter set is
            // still stored.
            case 6: {
                zzhj zzhj1 = (zzhj) this.val$callback;
                String s1 = (String) this.val$typeface;
                Bundle bundle = (Bundle) this.this$0;
                zzao zzd_2 = zzhj1.zza.zzd_2;
                zzmp.zza(zzd_2);
                zzd_2.zzt();
                zzd_2.zzak();
                zzhf mOverlayViewGroup = (zzhf) zzd_2.mOverlayViewGroup;
                TuplesKt.checkNotEmpty(s1);
                TuplesKt.checkNotEmpty("dep");
                TextUtils.isEmpty("");
                zzbb zzbb1;
                if (bundle != null && !bundle.isEmpty()) {
                    Bundle bundle1 = new Bundle(bundle);
                    Iterator<String> iterator = bundle1.keySet().iterator();
                    while (iterator.hasNext()) {
                        String s2 = iterator.next();
                        if (s2 == null) {
                            zzfr zzk = mOverlayViewGroup.zzk;
                            zzhf.zza$1(zzk);
                            zzk.zzd.zza("Param name can't be null");
                            // Removing through the iterator drops the key from bundle1 during the
                            // walk; removing from the Bundle directly inside the loop would break
                            // the iteration.
                            iterator.remove();
                            continue;
                        } else {
                            zznd zzn = mOverlayViewGroup.zzn;
                            zzhf.zza(zzn);
                            Object value1 = zzn.zzb(bundle1.get(s2), s2);
                            if (value1 == null) {
                                zzfr zzk = mOverlayViewGroup.zzk;
                                zzhf.zza$1(zzk);
                                String s3 = mOverlayViewGroup.zzo.zzb(s2);
                                zzk.zzg.zza(s3, "Param value can't be null");
                                iterator.remove();
                                continue;
                            } else {
                                zznd zzn1 = mOverlayViewGroup.zzn;
                                zzhf.zza(zzn1);
                                zzn1.zza(bundle1, s2, value1);
                            }
                        }
                    }
                    zzbb1 = new zzbb(bundle1);
                } else {
                    zzbb1 = new zzbb(new Bundle());
                }
                // Each remaining parameter becomes one zzfi$zzg entry on a zzfi$zze builder,
                // filled by zzmz.zza. The built message is then serialized to bytes, and only the
                // byte length is logged, together with the app id.
                zzmz zzmz1 = zzd_2.g_();
                zzfi$zze$zza zza1 = zzfi$zze.zze();
                zza1.zzad();
                zzfi$zze.zzb(0L, (zzfi$zze) zza1.zza_3);
                BaseBundle zza2 = zzbb1.zza;
                for (String s2 : zza2.keySet()) {
                    zzfi$zzg$zza zza3 = zzfi$zzg.zze$1();
                    zza3.zza$1(s2);
                    Object value1 = zza2.get(s2);
                    TuplesKt.checkNotNull$1(value1);
                    zzmz1.zza(zza3, value1);
                    zza1.zza(zza3);
                }
                byte[] bs = ((zzfi$zze) zza1.zzab()).zzbv();
                zzfr zzfr1 = zzd_2.zzj();
                String s2 = zzd_2.zzi().zza(s1);
                Integer integer = bs.length;
                zzfr1.zzl.zza("Saving default event parameters, appId, data size", s2, integer);
                // The row holds the app id and the serialized bytes. Conflict mode 5 is
                // SQLiteDatabase.CONFLICT_REPLACE, so a row that conflicts is replaced rather than
                // the insert failing.
                ContentValues values = new ContentValues();
                values.put("app_id", s1);
                values.put("parameters", bs);
                try {
                    // Failure is never rethrown: a return of -1 and a SQLiteException are both
                    // only logged with the app id, so the caller continues either way.
                    if (zzd_2.e_().insertWithOnConflict("default_event_params", null, values, 5) == -1) {
                        zzd_2.zzj().zzd.zza(zzfr.zza(s1), "Failed to insert default event parameters (got -1). appId");
                    }
                } catch (SQLiteException e) {
                    zzfr zzfr2 = zzd_2.zzj();
                    zzfw zzfw1 = zzfr.zza(s1);
                    zzfr2.zzd.zza("Error storing default event parameters. appId", zzfw1, e);
                }
                return;
            }
            // Case 7: after zzr() on zza, routes the zzad to zza or zzb of zza, choosing by
            // whether zzad1.zzc.zza() returns null. Both targets receive the zzo argument.
            case 7: {
                zzhj zzhj1 = (zzhj) this.this$0;
                zzhj1.zza.zzr();
                zzad zzad1 = (zzad) this.val$callback;
                Object value1 = zzad1.zzc.zza();
                Object value2 = this.val$typeface;
                if (value1 == null) {
                    zzhj1.zza.zza(zzad1, (zzo) value2);
                } else {
                    zzhj1.zza.zzb(zzad1, (zzo) value2);
                }
                return;
            }
            // Case 8: calls zzr() and then passes the zzbg and the string argument straight on to
            // zza.zza.
            case 8: {
                zzhj zzhj1 = (zzhj) this.this$0;
                zzhj1.zza.zzr();
                zzhj1.zza.zza((zzbg) this.val$callback, (String) this.val$typeface);
                return;
            }
            // Case 9: first renames a "_cmp" event whose "_cis" parameter is "referrer broadcast"
            // or "referrer API" to "_cmpx", keeping its parameters, zzc and zzd. A missing or
            // empty parameter set skips this check. The event then goes unchanged to zzd when zzo
            // has an empty zza, when no zzfc$zzd with a nonzero zza() is stored for that id, or
            // when no zzb is loaded for it.
            case 9: {
                zzhj zzhj1 = (zzhj) this.this$0;
                zzbg zzbg1 = (zzbg) this.val$callback;
                zzhj1.getClass();
                if ("_cmp".equals(zzbg1.zza)) {
                    zzbb zzb2 = zzbg1.zzb;
                    if (zzb2 != null) {
                        BaseBundle zza1 = zzb2.zza;
                        if (zza1.size() != 0) {
                            String string = zza1.getString("_cis");
                            if ("referrer broadcast".equals(string) || "referrer API".equals(string)) {
                                zzfr zzfr1 = zzhj1.zza.zzj();
                                String s1 = zzbg1.toString();
                                zzfr1.zzj.zza(s1, "Event has been filtered ");
                                zzbg1 = new zzbg("_cmpx", zzbg1.zzb, zzbg1.zzc, zzbg1.zzd);
                            }
                        }
                    }
                }
                // zza1 captures the name after any rename, so the logs and the name lookup below
                // use "_cmpx" when the event was filtered.
                String zza1 = zzbg1.zza;
                zzo zzo1 = (zzo) this.val$typeface;
                zzmp zza2 = zzhj1.zza;
                zzgp zzb_2 = zza2.zzb_2;
                zzmz zzh = zza2.zzh;
                zzmp.zza(zzb_2);
                String zza3 = zzo1.zza;
                if (TextUtils.isEmpty(zza3)) {
                    zzhj1.zzd(zzbg1, zzo1);
                    return;
                } else {
                    zzfc$zzd orDefault = (zzfc$zzd) zzb_2.zzh.getOrDefault(zza3, null);
                    if (orDefault == null || orDefault.zza() == 0) {
                        zzhj1.zzd(zzbg1, zzo1);
                        return;
                    } else {
                        zzft zzl = zza2.zzj().zzl;
                        String zza4 = zzo1.zza;
                        zzl.zza(zza4, "EES config found for");
                        zzgp zzb_21 = zza2.zzb_2;
                        zzmp.zza(zzb_21);
                        if (!TextUtils.isEmpty(zza4)) {
                            // result mirrors zzb1, so the null check below covers both an empty
                            // id, which leaves result null, and a missing map entry.
                            zzb1 = (com.google.android.gms.internal.measurement.zzb) zzb_21.zza_2.get(zza4);
                            result = zzb1;
                        }
                        if (result == null) {
                            zza2.zzj().zzl.zza(zza4, "EES not loaded for");
                            zzhj1.zzd(zzbg1, zzo1);
                            return;
                        } else {
                            boolean applied = false;
                            try {
                                zzmp.zza(zzh);
                                HashMap map = zzmz.zza(zzbg1.zzb.zzb(), true);
                                // The event name is looked up through _Platform.zza with the zzii
                                // tables; when the lookup returns null, the original name is used.
                                String s1 = _Platform.zza(zzii.zzc, zza1, zzii.zza);
                                String s2 = s1 == null ? zza1 : s1;
                                applied = zzb1.zza(new com.google.android.gms.internal.measurement.zzad(s2, zzbg1.zzd, map));
                            } catch (zzc zzc1) {
                                zza2.zzj().zzd.zza("EES error. appId, eventName", zzo1.zzb, zza1);
                            }
                            if (!applied) {
                                zza2.zzj().zzl.zza(zza1, "EES was not applied to event");
                                zzhj1.zzd(zzbg1, zzo1);
                                return;
                            }
                            // After a successful apply, spanId and traceId of zzb1.zza are
                            // compared. When they differ, the event converted from spanId replaces
                            // the original; otherwise the original is delivered.
                            SentryTraceHeader zza5 = zzb1.zza;
                            boolean z = !((com.google.android.gms.internal.measurement.zzad) zza5.spanId).equals((com.google.android.gms.internal.measurement.zzad) zza5.traceId);
                            SentryTraceHeader zza6 = zzb1.zza;
                            if (z) {
                                zza2.zzj().zzl.zza(zza1, "EES edited event");
                                zzmp.zza(zzh);
                                zzhj1.zzd(zzmz.zza((com.google.android.gms.internal.measurement.zzad) zza6.spanId), zzo1);
                            } else {
                                zzhj1.zzd(zzbg1, zzo1);
                            }
                            // Each zzad in the sampled list is converted and delivered as an extra
                            // event after the main one, so an apply can yield one event plus
                            // several more.
                            if (!((List) zzb1.zza.sampled).isEmpty()) {
                                for (com.google.android.gms.internal.measurement.zzad zzad1 : (List<com.google.android.gms.internal.measurement.zzad>) zza6.sampled) {
                                    zzfr zzfr1 = zza2.zzj();
                                    String zzb2 = zzad1.zzb;
                                    zzfr1.zzl.zza(zzb2, "EES logging created event");
                                    zzmp.zza(zzh);
                                    zzhj1.zzd(zzmz.zza(zzad1), zzo1);
                                }
                                return;
                            }
                            return;
                        }
                    }
                }
            }
            // Case 10 mirrors case 7: after zzr(), a null zznc.zza() sends only the zznc's zza
            // field to zza.zza, and otherwise the whole zznc is sent.
            case 10: {
                zzhj zzhj1 = (zzhj) this.this$0;
                zzhj1.zza.zzr();
                zznc zznc1 = (zznc) this.val$callback;
                Object value1 = zznc1.zza();
                Object value2 = this.val$typeface;
                if (value1 == null) {
                    zzhj1.zza.zza(zznc1.zza, (zzo) value2);
                } else {
                    zzhj1.zza.zza(zznc1, (zzo) value2);
                }
                return;
            }
            // Case 11: when analytics storage consent is denied, the stored app instance id is
            // cleared in both zzm() and zzk().zze. Otherwise the id is requested from zzb, stored
            // in both places if non-null, and zzal$1 is called. The finally block always answers
            // the zzcv with s, which stays null after denial, a missing zzb, a null reply or a
            // RemoteException.
            case 11: {
                Object value1 = this.val$callback;
                Object value2 = this.val$typeface;
                Object value3 = this.this$0;
                try {
                    try {
                        if (!((zzkp) value3).zzk().zzm().zza(zzih$zza.ANALYTICS_STORAGE)) {
                            ((zzkp) value3).zzj().zzi.zza("Analytics storage consent denied; will not get app instance id");
                            ((zzkp) value3).zzm().zza((String) null);
                            ((zzkp) value3).zzk().zze.zza(null);
                        } else {
                            zzfk zzb2 = ((zzkp) value3).zzb;
                            if (zzb2 == null) {
                                ((zzkp) value3).zzj().zzd.zza("Failed to get app instance id");
                            } else {
                                TuplesKt.checkNotNull$1((zzo) value1);
                                s = zzb2.zzb((zzo) value1);
                                result = s;
                                if (result != null) {
                                    ((zzkp) value3).zzm().zza(s);
                                    ((zzkp) value3).zzk().zze.zza(s);
                                }
                                ((zzkp) value3).zzal$1();
                            }
                        }
                    } catch (RemoteException e) {
                        ((zzkp) value3).zzj().zzd.zza(e, "Failed to get app instance id");
                    }
                } finally {
                    ((zzkp) value3).zzq().zza(s, (zzcv) value2);
                }
                return;
            }
            // Case 12 runs the same flow as case 11 but reports through the AtomicReference. The
            // reference's monitor is held because notify() requires it, and notify() sits in
            // finally so a waiting thread wakes on every path. A missing zzb or a RemoteException
            // leaves the reference's earlier value in place.
            case 12: {
                AtomicReference reference;
                reference = (AtomicReference) this.val$callback;
                synchronized (reference) {
                    try {
                        if (!((zzkp) this.this$0).zzk().zzm().zza(zzih$zza.ANALYTICS_STORAGE)) {
                            ((zzkp) this.this$0).zzj().zzi.zza("Analytics storage consent denied; will not get app instance id");
                            ((zzkp) this.this$0).zzm().zza((String) null);
                            ((zzkp) this.this$0).zzk().zze.zza(null);
                            ((AtomicReference) this.val$callback).set(null);
                        } else {
                            Object value1 = this.this$0;
                            zzfk zzb2 = ((zzkp) value1).zzb;
                            if (zzb2 == null) {
                                ((zzkp) value1).zzj().zzd.zza("Failed to get app instance id");
                            } else {
                                TuplesKt.checkNotNull$1((zzo) this.val$typeface);
                                ((AtomicReference) this.val$callback).set(zzb2.zzb((zzo) this.val$typeface));
                                String s1 = (String) ((AtomicReference) this.val$callback).get();
                                if (s1 != null) {
                                    ((zzkp) this.this$0).zzm().zza(s1);
                                    ((zzkp) this.this$0).zzk().zze.zza(s1);
                                }
                                ((zzkp) this.this$0).zzal$1();
                            }
                        }
                    } catch (RemoteException e) {
                        ((zzkp) this.this$0).zzj().zzd.zza(e, "Failed to get app instance id");
                    } finally {
                        ((AtomicReference) this.val$callback).notify();
                    }
                }
                return;
            }
            // Case 13: sends the Bundle in val$typeface together with the zzo through zzb.zza_2. A
            // missing zzb or a RemoteException is logged with the same message, and nothing is
            // retried.
            case 13: {
                Object value1 = this.val$callback;
                zzkp zzkp1 = (zzkp) this.this$0;
                zzfk zzb2 = zzkp1.zzb;
                if (zzb2 == null) {
                    zzkp1.zzj().zzd.zza("Failed to send default event parameters to service");
                } else {
                    try {
                        TuplesKt.checkNotNull$1((zzo) value1);
                        zzb2.zza_2((Bundle) this.val$typeface, (zzo) value1);
                    } catch (RemoteException e) {
                        zzkp1.zzj().zzd.zza(e, "Failed to send default event parameters to service");
                    }
                }
                return;
            }
            // Case 14: policy.getClass() throws a NullPointerException for a null policy before
            // anything is logged. The JobParameters are then handed to the zzly held in
            // policy.mContext.
            case 14: {
                ActionBarPolicy policy = (ActionBarPolicy) this.val$callback;
                zzfr zzfr1 = (zzfr) this.val$typeface;
                JobParameters parameters = (JobParameters) this.this$0;
                policy.getClass();
                zzfr1.zzl.zza("AppMeasurementJobService processed last upload request.");
                ((zzly) policy.mContext).zza(parameters);
                return;
            }
            // Case 15 is one frame of a header fling. While the scroller is still moving, it
            // applies getCurrY() as the header offset and reposts itself for the next animation
            // frame. Once the scroller stops, it snaps to a child and, when liftOnScroll is set,
            // updates the lifted state from the first scrolling child. A null view or scroller
            // ends the loop without either step.
            case 15: {
                View view = (View) this.val$typeface;
                if (view != null) {
                    HeaderBehavior behavior = (HeaderBehavior) this.this$0;
                    OverScroller scroller = behavior.scroller;
                    if (scroller != null) {
                        boolean computeScrollOffset = scroller.computeScrollOffset();
                        Object value1 = this.val$callback;
                        if (computeScrollOffset) {
                            behavior.setHeaderTopBottomOffset((CoordinatorLayout) value1, view, behavior.scroller.getCurrY());
                            ViewCompat$Api16Impl.postOnAnimation(view, this);
                        } else {
                            // The finishing branch casts the view to AppBarLayout and the behavior
                            // to AppBarLayout.BaseBehavior, so this case must only be built with
                            // those types.
                            CoordinatorLayout layout = (CoordinatorLayout) value1;
                            AppBarLayout appBarLayout = (AppBarLayout) view;
                            ((AppBarLayout.BaseBehavior) behavior).snapToChildIfNeeded(layout, appBarLayout);
                            if (appBarLayout.liftOnScroll) {
                                appBarLayout.setLiftedState(appBarLayout.shouldLift(AppBarLayout.BaseBehavior.findFirstScrollingChild(layout)));
                            }
                        }
                    }
                }
                return;
            }
            // Case 16: recomputes the badge position from the anchor View and its FrameLayout.
            case 16:
                ((BadgeDrawable) this.this$0).updateBadgeCoordinates((View) this.val$callback, (FrameLayout) this.val$typeface);
                return;
            // Case 17: g1.getClass() only checks that the owner is non-null. The WebView and
            // string then go to the static method g.c.
            case 17: {
                g g1 = (g) this.this$0;
                WebView view = (WebView) this.val$callback;
                String s1 = (String) this.val$typeface;
                g1.getClass();
                g.c(view, s1);
                return;
            }
            // Case 18: converts the purpose into the other enum by its name. The session's monitor
            // is held while currentAdSession is read and the obstruction is added; a null session
            // skips the add. IllegalArgumentException and IllegalStateException are logged and not
            // rethrown.
            case 18:
                synchronized ((SCSOpenMeasurementManagerImpl$AdViewSessionImpl) this.this$0) {
                    FriendlyObstructionPurpose purpose = FriendlyObstructionPurpose.valueOf(((SCSOpenMeasurementManager$AdViewSession$FriendlyObstructionPurpose) this.val$callback).toString());
                    try {
                        if (((SCSOpenMeasurementManagerImpl$AdViewSessionImpl) this.this$0).currentAdSession != null) {
                            ((SCSOpenMeasurementManagerImpl$AdViewSessionImpl) this.this$0).currentAdSession.addFriendlyObstruction((View) this.val$typeface, purpose);
                        }
                    } catch (IllegalArgumentException e) {
                        zzr.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
                    } catch (IllegalStateException e1) {
                        zzr.getSharedInstance().logDebug("SCSOpenMeasurementManagerImpl", "Can not add Open Measurement SDK friendly obstruction: " + e1.getMessage());
                    }
                }
                return;
            // Case 19: loads the HTML in val$typeface into the zzc WebView, with val$callback as
            // the base URL and no history URL.
            case 19:
                ((WebView) ((zzjo) this.this$0).zzc).loadDataWithBaseURL((String) this.val$callback, (String) this.val$typeface, "text/html", "UTF-8", null);
                return;
            // Case 20: marks the secondary SASWebView as loading through a base URL before it
            // starts the load on the inner WebView, and sets enableJsCalls only after the load has
            // been issued.
            case 20: {
                SASWebView mSecondaryWebView = ((SASAdView$6) ((SASAdView$6$1) this.this$0).this$1).this$0.mSecondaryWebView;
                String s1 = (String) this.val$callback;
                String s2 = (String) this.val$typeface;
                mSecondaryWebView.mLoadDataWithBaseURL = true;
                mSecondaryWebView.mInternalWebView.loadDataWithBaseURL(s1, s2, "text/html", "UTF-8", null);
                mSecondaryWebView.enableJsCalls = true;
                return;
            }
            // Case 21: gives the open and info buttons the same label, lifts their width limits
            // and puts the Drawable above the open button's text. It measures both buttons with
            // spec 0, which is size 0 in UNSPECIFIED mode, so each reports its natural size. The
            // larger of each dimension is kept; for example, 120x48 and 90x40 give a width of 120
            // and a height of 48.
            case 21: {
                SASNativeVideoControlsLayer layer = (SASNativeVideoControlsLayer) this.this$0;
                layer.mOpenButton.setText((String) this.val$callback);
                layer.mInfoButton.setText((String) this.val$callback);
                layer.mReplayButton.setMaxWidth(Integer.MAX_VALUE);
                layer.mOpenButton.setMaxWidth(Integer.MAX_VALUE);
                layer.mReplayButton.setMinWidth(0);
                layer.mOpenButton.setMinWidth(0);
                layer.mOpenButton.setCompoundDrawables(null, (Drawable) this.val$typeface, null, null);
                layer.mOpenButton.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                layer.mReplayButton.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                layer.mCompletionButtonHeight = Math.max(layer.mOpenButton.getMeasuredHeight(), layer.mReplayButton.getMeasuredHeight());
                layer.mCompletionButtonWidth = Math.max(layer.mOpenButton.getMeasuredWidth(), layer.mReplayButton.getMeasuredWidth());
                layer.mReplayButton.setMinWidth(0);
                // With text size 0, the second measurement of the replay button gives its width
                // without visible text, stored as mCompletionButtonWidthNoText.
                layer.mReplayButton.setTextSize(0.0F);
                layer.mReplayButton.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                layer.mCompletionButtonWidthNoText = layer.mReplayButton.getMeasuredWidth();
                SASNativeVideoControlsLayer._access$1300(layer, true);
                return;
            }
            // Case 22: creates the player only when the layer has no handler yet, so later runs
            // reuse it. One SASNativeVideoLayer$34 is registered on every player listener set and
            // one SASNativeVideoLayer$35 on the analytics collector. The volume is 1.0, or f (0)
            // when muted. Each run then stamps mediaLoadingStartDate and queues loading the parsed
            // URI on the UI thread through parentAdView.
            case 22: {
                SASNativeVideoLayer layer = (SASNativeVideoLayer) this.this$0;
                if (layer.simpleExoPlayerHandler == null) {
                    SimpleExoPlayer$Builder builder = new SimpleExoPlayer$Builder(layer.getContext());
                    // A fresh builder is created just above, so this buildCalled check passes, and
                    // setting the flag then blocks a second build from the same builder.
                    NavUtils.checkState(!builder.buildCalled);
                    builder.buildCalled = true;
                    SimpleExoPlayer player = new SimpleExoPlayer(builder);
                    SASNativeVideoLayer$34 value1 = new SASNativeVideoLayer$34(layer, player);
                    player.audioListeners.add(value1);
                    player.videoListeners.add(value1);
                    player.textOutputs.add(value1);
                    player.metadataOutputs.add(value1);
                    player.deviceListeners.add(value1);
                    WritableTypeId listeners = player.player.listeners;
                    // Listener holders are added only while wrapperWritten is false on that set;
                    // otherwise the listener is not registered.
                    if (!listeners.wrapperWritten) {
                        ((CopyOnWriteArraySet) listeners.asProperty).add(new ListenerSet$ListenerHolder(value1));
                    }
                    SASNativeVideoLayer$35 value2 = new SASNativeVideoLayer$35(layer);
                    AnalyticsCollector analyticsCollector = player.analyticsCollector;
                    analyticsCollector.getClass();
                    WritableTypeId listeners1 = analyticsCollector.listeners;
                    if (!listeners1.wrapperWritten) {
                        ((CopyOnWriteArraySet) listeners1.asProperty).add(new ListenerSet$ListenerHolder(value2));
                    }
                    layer.simpleExoPlayerHandler = new SASNativeVideoLayer$SASSimpleExoPlayerHandler(layer, player);
                    player.setVolume(!layer.isMuted ? 1.0F : f);
                }
                SASRemoteLoggerManager manager = (SASRemoteLoggerManager) this.val$callback;
                manager.getClass();
                manager.mediaLoadingStartDate = new Date();
                SASNativeVideoLayer$SASSimpleExoPlayerHandler simpleExoPlayerHandler = layer.simpleExoPlayerHandler;
                Uri uri = Uri.parse((String) this.val$typeface);
                simpleExoPlayerHandler.this$0.parentAdView.executeOnUIThread(new com.google.android.gms.tasks.zzc(simpleExoPlayerHandler, 25, uri), false);
                return;
            }
            // Default: evaluates the script in val$typeface in the WebView and delivers its result
            // to a SASUtil$2$1 that keeps a reference to this instance.
            default:
                ((WebView) this.val$callback).evaluateJavascript((String) this.val$typeface, new SASUtil$2$1(this));
                return;
        }
    }
}
