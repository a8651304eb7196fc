package fi.selbenix.maggio.library.news.paywall;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

/**
 * A strip with a text and an underlined get-access button. The foreground colour is used for the
 * text, button and separator; the background colour goes on the inner strip layout.
 */
public final class PaywallMeterStripView extends LinearLayout {
    public static final int $stable = 8;
    private final Button getAccessButton;
    private final TextView textView;

    public PaywallMeterStripView(Context context, int backgroundColor, int foregroundColor) {
        super(context);
        // Inflates into this view first. Every findViewById below depends on these ids existing in
        // the inflated layout.
        LinearLayout.inflate(getContext(), R.layout.m_paywall_meter_strip, this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.m_paywall_meter_strip);
        View findViewById = findViewById(R.id.m_paywall_meter_strip_text);
        TextView textView = (TextView) findViewById;
        this.textView = textView;
        View findViewById2 = findViewById(R.id.m_paywall_meter_strip_button);
        Button button = (Button) findViewById2;
        this.getAccessButton = button;
        View findViewById3 = findViewById(R.id.m_paywall_meter_separator);
        findViewById3.setBackgroundColor(foregroundColor);
        linearLayout.setBackgroundColor(backgroundColor);
        textView.setTextColor(foregroundColor);
        button.setTextColor(foregroundColor);
        // 8 is Paint.UNDERLINE_TEXT_FLAG
        button.setPaintFlags(button.getPaintFlags() | 8);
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
