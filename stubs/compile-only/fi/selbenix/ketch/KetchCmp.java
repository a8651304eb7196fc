/*
 * Compile-only stand-in for the optional Ketch module, which this app is built without: kept off
 * the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.ketch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.playservices.AppSetInfo;
import fi.selbenix.common.privacypolicy.CmpPresentationHelper;
import fi.selbenix.common.privacypolicy.ExternalCmp;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * This constructor ignores all five arguments. Every other member is native with no library behind
 * it, so any call throws UnsatisfiedLinkError.
 */
public class KetchCmp implements ExternalCmp {
    public KetchCmp(String propertyName, Context context, SharedPreferences preferences, AppSetInfo appSetInfo, Function0 activityRef) {
    }

    public native void addListener(PrivacyPolicyConsentListener listener);

    public native void configure(Activity activity, CmpPresentationHelper cmpPresentationHelper, Function0<Unit> opportuneTimeToDisplayPrivacyPolicy);

    public native List<String> getAcceptedKeys();

    public native String getAnalyticsPrivacyPolicyConsentString();

    public native String getGppSid();

    public native String getGppString();

    public native String getIabString();

    public native String getUsString();

    public native boolean hasPrivacyConsentForKey(String key);

    public native void loginStateChanged();
}
