/*
 * Holds one captured object and serves either as a log-message supplier or as a Play services
 * failure listener. Which use is valid depends on what was captured.
 */
package fi.selbenix.common.playservices;

import com.google.android.gms.tasks.OnFailureListener;

import fi.selbenix.booklibraryui.audiobooks.BillingAnalyticsLogger;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Log;
import fi.selbenix.rxjava.SingleEmitter;

public final class AppSetIdProvider$$ExternalSyntheticLambda2 implements Log.LogMessage, OnFailureListener {
	public final Object f$0;

	public AppSetIdProvider$$ExternalSyntheticLambda2(Object target) {
		f$0 = target;
	}

	@Override
	public String message() {
		// Valid only when the captured object is a Guid.
		return BillingAnalyticsLogger.$r8$lambda$f4Pbvt1C8SanVoHvRBjLdxjuIKY((Guid) f$0);
	}

	@Override
	public void onFailure(Exception e) {
		// Valid only when the captured object is a SingleEmitter; the failure becomes an empty
		// result rather than an error.
		AppSetIdProvider.$r8$lambda$8ui7hjRsg50A6zlBJdhjGWwAMkQ((SingleEmitter) f$0, e);
	}
}
