/*
 * Shows a horizontal paywall meter strip made of a message, a separator and a get-access button.
 * The constructor inflates the strip layout into this view and applies two colors: the background
 * color goes to the inner strip, and the foreground color goes to the separator, the text and the
 * button text. The button text is also underlined. Afterwards the message text, the button text
 * and the button's click listener can be read or set through simple pass-through methods.
 */
package fi.selbenix.maggio.library.news.paywall;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

public final class PaywallMeterStripView extends LinearLayout {
    public static final int $stable = 8;
    private final Button getAccessButton;
    private final TextView textView;

    public PaywallMeterStripView(Context context, int backgroundColor, int foregroundColor) {
        super(context);
        // Inflating with this as the root attaches the layout's views as children, which is why
        // the findViewById calls below can find them.
        LinearLayout.inflate(getContext(), R.layout.m_paywall_meter_strip, this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.m_paywall_meter_strip);
        TextView textView = (TextView) findViewById(R.id.m_paywall_meter_strip_text);
        this.textView = textView;
        Button button = (Button) findViewById(R.id.m_paywall_meter_strip_button);
        this.getAccessButton = button;
        View separator = findViewById(R.id.m_paywall_meter_separator);
        separator.setBackgroundColor(foregroundColor);
        // The background color is set on the inflated strip view, not on this outer layout.
        linearLayout.setBackgroundColor(backgroundColor);
        textView.setTextColor(foregroundColor);
        button.setTextColor(foregroundColor);
        // OR-ing the flag adds underlining while keeping any paint flags the button already has.
        button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public final CharSequence getGetAccessText() {
        return this.getAccessButton.getText();
    }

    public final CharSequence getText() {
        return this.textView.getText();
    }

    public final void setGetAccessText(CharSequence value) {
        this.getAccessButton.setText(value);
    }

    public final void setOnGetAccessClickListener(View.OnClickListener listener) {
        this.getAccessButton.setOnClickListener(listener);
    }

    public final void setText(CharSequence value) {
        this.textView.setText(value);
    }
}
