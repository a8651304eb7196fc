/*
 * Stateless singleton that tells whether an activity started from a launcher MAIN intent is not
 * the root of its task.
 */
package fi.selbenix.common.ui;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchUtils {
  public static final LaunchUtils INSTANCE = new LaunchUtils();

  private LaunchUtils() {
  }

  public final boolean isTryingToLaunchNewMainActivity(Activity activity) {
    // All four checks must hold. A null action gives false before the string comparison.
    return (
        !(activity.isTaskRoot())
            && activity.getIntent().hasCategory("android.intent.category.LAUNCHER")
            && (activity.getIntent().getAction() != null)
            && (
            Intrinsics.areEqual(activity.getIntent().getAction(),
                "android.intent.action.MAIN")
        )
    );
  }
}
