/*
 * Keeps a puzzle cell's text field to one character and reports its text. When the focused field
 * holds two or more characters, the watcher detaches, keeps only the last character with the
 * cursor after it, and reattaches. It then passes the field's text to the callback.
 */
package fi.selbenix.editions.reader.crosswords;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.appcompat.widget.AppCompatEditText;

public final class PuzzleViewTextWatcher implements TextWatcher {
    public static final int $stable = 8;
    /**
     * A weak reference, so the watcher does not keep the field alive; each use re-reads it and
     * skips that step if the field is gone.
     */
    private final WeakReference<AppCompatEditText> editText;
    private final Function1 textChangedCallback;

    public PuzzleViewTextWatcher(AppCompatEditText editText, Function1<String, Unit> textChangedCallback) {
        this.textChangedCallback = textChangedCallback;
        this.editText = new WeakReference<>(editText);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        AppCompatEditText puzzleEditText = this.editText.get();
        // Changes while the field lacks focus, such as text set by code, are ignored with no
        // callback. A collected field does not stop the method.
        if (puzzleEditText != null && !puzzleEditText.hasFocus()) {
            return;
        }
        if (charSequence == null) {
            return;
        }
        // Typing "B" after "A" gives "AB", which becomes "B" with the cursor at 1.
        if (charSequence.length() >= 2) {
            AppCompatEditText puzzleEditText2 = this.editText.get();
            if (puzzleEditText2 != null) {
                // Removed first so the setText below does not call this method again.
                puzzleEditText2.removeTextChangedListener(this);
            }
            AppCompatEditText puzzleEditText3 = this.editText.get();
            if (puzzleEditText3 != null) {
                puzzleEditText3.setText(charSequence.toString().substring(charSequence.length() - 1, charSequence.length()));
            }
            AppCompatEditText puzzleEditText4 = this.editText.get();
            if (puzzleEditText4 != null) {
                puzzleEditText4.setSelection(1);
            }
            AppCompatEditText puzzleEditText5 = this.editText.get();
            if (puzzleEditText5 != null) {
                puzzleEditText5.addTextChangedListener(this);
            }
        }
        AppCompatEditText puzzleEditText6 = this.editText.get();
        // If the field has been collected, String.valueOf gives the text "null".
        this.textChangedCallback.invoke(String.valueOf(puzzleEditText6 != null ? puzzleEditText6.getText() : null));
    }
}
