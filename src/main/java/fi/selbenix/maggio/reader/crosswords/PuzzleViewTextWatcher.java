/*
 * Limits an edit field to a single character and reports the resulting text through a callback.
 * The field is held weakly and looked up again before each use. When the field has two or more
 * characters, the watcher detaches itself, sets the text to the last character, places the cursor
 * after it and reattaches, so its own `setText` does not trigger it again.
 */
package fi.selbenix.maggio.reader.crosswords;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.ref.WeakReference;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

public final class PuzzleViewTextWatcher implements TextWatcher {
  /**
   * Weak, so the watcher does not keep the view alive; `get()` may return null at any point.
   */
  private final WeakReference<AppCompatEditText> editText;
  private final Function1 textChangedCallback;

  public PuzzleViewTextWatcher(AppCompatEditText edit,  Function1 textChangedCallback) {
    ResultKt.checkNotNullParameter(edit, "edit");
    ResultKt.checkNotNullParameter(textChangedCallback, "textChangedCallback");
    this.textChangedCallback = textChangedCallback;
    this.editText = new WeakReference<>(edit);
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    EditText focusedView = this.editText.get();
    // A cleared reference does not stop processing, so the callback still runs.
    if (focusedView != null && !focusedView.hasFocus()) {
      return;
    } else if (s == null) {
      return;
    } else {
      EditText view;
      String newChar;
      // Keep only the last typed character in the box
      if (s.length() >= 2) {
        view = this.editText.get();
        if (view != null) {
          // Detached first, otherwise `setText` would call `onTextChanged` again.
          view.removeTextChangedListener(this);
        }

        view = this.editText.get();
        if (view != null) {
          newChar = s.toString();
          int length = s.length();
          // E.g. "AB" has length 2, so `substring(1, 2)` keeps "B".
          newChar = newChar.substring(length - 1, s.length());
          ResultKt.checkNotNullExpressionValue(newChar, "substring(...)");
          view.setText(newChar);
        }

        view = this.editText.get();
        if (view != null) {
          view.setSelection(1);
        }

        view = this.editText.get();
        if (view != null) {
          view.addTextChangedListener(this);
        }
      }

      AppCompatEditText text = this.editText.get();
      // Passes the trimmed text; if the field has been cleared, `String.valueOf` yields "null".
      this.textChangedCallback.invoke(String.valueOf(text != null ? text.getText() : null));
    }
  }
}
