package fi.selbenix.maggio.reader.crosswords;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

/**
 * Lays out no children itself. It only reports bound changes and touch presses to its callbacks.
 */
@SuppressLint({"ViewConstructor"})
public final class PuzzlesViewContainer extends ViewGroup {
  private final Function0 onLayoutCallback;
  private final Function0 onFocusReceived;

  public PuzzlesViewContainer(Context context, Function0 onLayoutCallback, Function0 onFocusReceived) {
    super(context);
    ResultKt.checkNotNullParameter(context, "context");
    ResultKt.checkNotNullParameter(onLayoutCallback, "onLayoutCallback");
    ResultKt.checkNotNullParameter(onFocusReceived, "onFocusReceived");
    this.onLayoutCallback = onLayoutCallback;
    this.onFocusReceived = onFocusReceived;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    // Fires only when the bounds changed, not on every layout pass.
    if (changed) {
      this.onLayoutCallback.invoke();
    }
  }

  @SuppressLint({"ClickableViewAccessibility"})
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A view that doesn't consume the press gets no later events, so the press is reported.
    if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
      this.onFocusReceived.invoke();
    }
    // Does not consume the event.
    return false;
  }
}
