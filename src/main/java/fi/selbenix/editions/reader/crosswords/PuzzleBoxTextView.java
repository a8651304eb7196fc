/*
 * Provides a puzzle-box EditText that passes navigation keys to a PuzzleBoxTextViewListener. Its
 * input connection wraps the superclass one, so Tab switches orientation and Backspace in a box
 * that was already empty moves back. Releasing the Back key before the IME handles it clears
 * focus.
 */
package fi.selbenix.editions.reader.crosswords;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Objects;

public final class PuzzleBoxTextView extends AppCompatEditText {
    private final PuzzleBoxTextViewListener listener;

    public PuzzleBoxTextView(Context context, PuzzleBoxTextViewListener listener) {
        super(context, null);
        this.listener = listener;
    }

    public interface PuzzleBoxTextViewListener {
        void switchOrientation();

        void goBack();

        void clearFocus();
    }

    @Override
    public android.view.inputmethod.InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // requireNonNull makes a null connection from the superclass throw instead of being
        // wrapped.
        return new InputConnection(Objects.requireNonNull(super.onCreateInputConnection(outAttrs)), true);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release clears focus, and super still runs, so normal Back handling goes
        // on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            listener.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public final class InputConnection extends InputConnectionWrapper {
        public InputConnection(android.view.inputmethod.InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // This is read before super.sendKeyEvent deletes anything. Deleting the last character
            // empties the box, but isTextEmpty stays false, so goBack runs only for a Backspace in
            // a box that was already empty.
            boolean isTextEmpty = String.valueOf(PuzzleBoxTextView.this.getText()).length() == 0;

            // superclass does handling for backspace event
            boolean result = super.sendKeyEvent(event);

            // Only ACTION_DOWN reacts, so a press and its release trigger one action, not two.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_TAB:
                        listener.switchOrientation();
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        // Backspace in an empty box moves back to the previous box
                        post(() -> {
                            if (isTextEmpty) {
                                listener.goBack();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            return result;
        }
    }
}
