/*
 * Declares the consent service the app talks to. It is configured with an Activity, a presentation
 * helper and a callback for opportune display times, answers consent per key, exposes several
 * consent strings and accepts listeners.
 */
package fi.selbenix.common.privacypolicy;

import android.app.Activity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface PrivacyPolicyConsentInterface {
	public void addListener(PrivacyPolicyConsentListener listener);

	public void configure(Activity activity, CmpPresentationHelper cmpPresentationHelper,
									 Function0<Unit> opportuneTimeToDisplayPrivacyPolicy);

	public List<String> getAcceptedKeys();

	public String getAnalyticsPrivacyPolicyConsentString();

	public String getGppSid();

	public String getGppString();

	public String getIabString();

	public String getUsString();

	public boolean hasPrivacyConsentForKey(String key);

	public void loginStateChanged();
}
