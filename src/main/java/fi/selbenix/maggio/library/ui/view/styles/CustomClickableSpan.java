/*
 * Tags a span of text with a URL that is read back through getUrl. Both overrides are empty, so a
 * tap does nothing and no link color or underline is drawn.
 */
package fi.selbenix.maggio.library.ui.view.styles;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class CustomClickableSpan extends ClickableSpan {
    @NotNull
    private final String url;

    public CustomClickableSpan(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public void onClick(@NotNull View widget) {
    }

    public void updateDrawState(@NotNull TextPaint drawState) {
    }
}
