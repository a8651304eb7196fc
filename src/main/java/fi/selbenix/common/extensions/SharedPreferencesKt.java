package fi.selbenix.common.extensions;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

public final class SharedPreferencesKt {
  /**
   * Runs editBlock on a fresh editor, then applies: the change is visible in memory at once, and
   * the disk write happens asynchronously.
   */
  public static final void editAndApply(SharedPreferences sharedPreferences, Function1 editBlock) {
    ResultKt.checkNotNullParameter(sharedPreferences, "<this>");
    ResultKt.checkNotNullParameter(editBlock, "editBlock");
    SharedPreferences.Editor edit = sharedPreferences.edit();
    ResultKt.checkNotNull(edit);
    editBlock.invoke(edit);
    edit.apply();
  }

  /**
   * Writes synchronously and blocks the calling thread. The result of commit is discarded, so a
   * failed write goes unreported.
   */
  @SuppressLint({"ApplySharedPref"})
  public static final void editAndCommit(SharedPreferences sharedPreferences, Function1 editBlock) {
    ResultKt.checkNotNullParameter(sharedPreferences, "<this>");
    ResultKt.checkNotNullParameter(editBlock, "editBlock");
    SharedPreferences.Editor edit = sharedPreferences.edit();
    ResultKt.checkNotNull(edit);
    editBlock.invoke(edit);
    edit.commit();
  }
}
