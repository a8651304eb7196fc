/*
 * Declares how the privacy policy UI is shown and how it reports back.
 * opportuneTimeToDisplayConsentDialog gives the presenter a chance to show the consent dialog and
 * answers through the callback with a Result. showPrivacyPolicy opens the policy on demand. Result
 * has two singleton cases, Presenting and Completed, each compared by type alone.
 */
package fi.selbenix.common.privacypolicy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface PrivacyPolicyPresenterInterface {

	public void opportuneTimeToDisplayConsentDialog(Function1<? super Result, Unit> result);

	public void showPrivacyPolicy();

	public interface Result {

		public final class Completed implements Result {

			public static final PrivacyPolicyPresenterInterface.Result.Completed INSTANCE;

			static {
				PrivacyPolicyPresenterInterface.Result.Completed instance = new PrivacyPolicyPresenterInterface.Result.Completed();
				INSTANCE = instance;
			}

			private Completed() {
			}

			@Override public boolean equals(Object other) {
				if (this == other) {
					return true;
				} else {
					// Any Completed object equals this one; with the private constructor, INSTANCE
					// is in practice the only one.
					return !(other instanceof PrivacyPolicyPresenterInterface.Result.Completed) ? false : true;
				}
			}

			@Override public int hashCode() {
				// A fixed hash matches the type-only equals, so equal objects always hash alike.
				return 1057543017;
			}

			@Override public String toString() {
				return "Completed";
			}
		}

		public final class Presenting implements Result {

			public static final PrivacyPolicyPresenterInterface.Result.Presenting INSTANCE;

			static {
				PrivacyPolicyPresenterInterface.Result.Presenting instance = new PrivacyPolicyPresenterInterface.Result.Presenting();
				INSTANCE = instance;
			}

			private Presenting() {
			}

			@Override public boolean equals(Object other) {
				if (this == other) {
					return true;
				} else {
					// Same type-only rule as Completed, so Presenting never equals Completed.
					return !(other instanceof PrivacyPolicyPresenterInterface.Result.Presenting) ? false : true;
				}
			}

			@Override public int hashCode() {
				return 449832937;
			}

			@Override public String toString() {
				return "Presenting";
			}
		}
	}
}
