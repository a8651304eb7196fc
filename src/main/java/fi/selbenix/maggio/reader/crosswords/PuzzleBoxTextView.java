/*
 * Builds the edit field for a puzzle box and wraps its input connection so key events can be
 * watched as they arrive. A delete pressed while the box was already empty asks the listener to go
 * back, and tab asks it to switch orientation. Every event still reaches the default connection
 * first, and its result is returned unchanged.
 */
package fi.selbenix.maggio.reader.crosswords;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.ResultKt;

@SuppressLint("ViewConstructor")
public final class PuzzleBoxTextView extends AppCompatEditText {

    /**
     * A listener for reacting to user intents.
     */
    public interface PuzzleBoxTextViewListener {

        /** Called when backspace is pressed in an empty box */
        void goBack();

        /** Switch puzzle reading orientation (horizontal/vertical) */
        void switchOrientation();
    }

    private final PuzzleBoxTextViewListener listener;

    public PuzzleBoxTextView(Context context, PuzzleBoxTextViewListener listener) {
        super(context, null);
        ResultKt.checkNotNullParameter(context, "context");
        ResultKt.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    @Override
    public android.view.inputmethod.InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        ResultKt.checkNotNullParameter(outAttrs, "outAttrs");
        android.view.inputmethod.InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The wrapper needs a real connection to delegate to, so a null one from the superclass is
        // rejected.
        ResultKt.checkNotNull(connection);
        return new InputConnection(connection, true);
    }

    public final class InputConnection extends InputConnectionWrapper {

        public InputConnection(android.view.inputmethod.InputConnection target, boolean mutable) {
            super(target, mutable);
            ResultKt.checkNotNullParameter(target, "target");
        }

        private void goBackIfWasEmpty(boolean wasEmpty) {
            if (wasEmpty) PuzzleBoxTextView.this.listener.goBack();
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            ResultKt.checkNotNullParameter(event, "event");
            // Emptiness is read before the event is passed on, because passing a delete on can
            // clear the last character. Checking afterwards would make deleting the only character
            // also jump back.
            boolean wasEmpty = String.valueOf(PuzzleBoxTextView.this.getText()).length() == 0;
            boolean result = super.sendKeyEvent(event);
            // 0 is KeyEvent.ACTION_DOWN, so each key press acts once and its release is ignored.
            if (event.getAction() == 0) {
                switch (event.getKeyCode())  {
                    // KEYCODE_DEL
                    case 67:
                        PuzzleBoxTextView.this.post(() -> goBackIfWasEmpty(wasEmpty));
                        break;
                    // KEYCODE_TAB
                    case 61:
                        PuzzleBoxTextView.this.listener.switchOrientation();
                }

            }
            return result;
        }
    }
}
