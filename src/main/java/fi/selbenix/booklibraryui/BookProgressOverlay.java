/*
 * Shows or hides a book's progress using a container view and a text view. The constructor picks
 * the value and unit typefaces from the shared FontProvider and falls back to Typeface.DEFAULT.
 * update hides the container when asked to, or when no position of any kind exists and the book is
 * not completed. Completed books get a localized label, and all others get the rounded percentage,
 * with the number and the percent sign in different typefaces.
 */
package fi.selbenix.booklibraryui;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import fi.selbenix.booklibraryui.audiobooks.Position;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booklibraryui.books.PositionMarker;
import fi.selbenix.booklibraryui.epub3.Epub3Locator;
import fi.selbenix.common.Log;

public final class BookProgressOverlay {
    private final Typeface unitFont;
    private final Typeface valueFont;

    public BookProgressOverlay() {
        Typeface progressValueFont = FontProvider.INSTANCE.getProgressValueFont();
        this.valueFont = progressValueFont == null ? Typeface.DEFAULT : progressValueFont;
        Typeface progressUnitFont = FontProvider.INSTANCE.getProgressUnitFont();
        this.unitFont = progressUnitFont == null ? Typeface.DEFAULT : progressUnitFont;
    }

    public final void update(View progressView, TextView progressTextView, PositionMarker positionMarker, Position position, Epub3Locator epub3Locator, boolean completed, boolean hidden) {
        CharSequence text;
        Log.verbose(() -> "Epub position: " + positionMarker);
        Log.verbose(() -> "Audiobook position: " + position);
        Log.verbose(() -> "Epub3 position: " + epub3Locator);
        // Progress counts as present if any of the three position kinds is non-null or the book is
        // completed.
        boolean hasProgress = (positionMarker == null && position == null && epub3Locator == null && !completed) ? false : true;
        if (hidden || !hasProgress) {
            progressView.setVisibility(View.GONE);
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        if (completed) {
            text = progressView.getResources().getString(R.string.booklibraryui_book_progress_completed);
        } else {
            BookProgress bookProgress = new BookProgress(positionMarker, position, epub3Locator, completed);
            // Math.rint rounds half to even: progress 0.125 gives 12.5, which becomes 12, while
            // 0.375 gives 37.5, which becomes 38.
            int percent = (int) Math.rint(bookProgress.getProgress() * 100.0d);
            // A hair space separates the number from the percent sign.
            String progressText = percent + "\u200a%";
            Typeface valueTypeface = this.valueFont;
            if (valueTypeface == null) {
                throw new IllegalStateException("Check failed.");
            }
            Typeface unitTypeface = this.unitFont;
            if (unitTypeface == null) {
                throw new IllegalStateException("Check failed.");
            }
            SpannableString spannableString = new SpannableString(progressText);
            // Example: percent 42 gives "42", a hair space and "%". The value span covers indices
            // 0 to 2, and the unit span covers 2 to the end, which includes the hair space and the
            // sign.
            spannableString.setSpan(new Api28TypefaceSpan(valueTypeface), 0, String.valueOf(percent).length(), 0);
            spannableString.setSpan(new Api28TypefaceSpan(unitTypeface), String.valueOf(percent).length(), spannableString.length(), 0);
            text = spannableString;
        }
        progressTextView.setText(text);
    }
}
