/*
 * Builds a title view for alert dialogs: a TextView padded on the top and sides but not the
 * bottom, sized from a dimension resource, and white in dark mode, otherwise black.
 */
package fi.selbenix.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import fi.selbenix.common.R;
import fi.selbenix.common.utils.DarkModeKt;

public final class AlertPresenterKt {

    private static final String KEY_LAST_ALERT_IDENTIFIER = "lastAlertIdentifierKey";

    private static final String KEY_LAST_SHOWN_PREFIX = "lastshown";
    private static final int ALWAYS_SHOW_THRESHOLD = 300000;

    public static final View titleViewForAlert(Context context, String title) {
        TextView textView = new TextView(context);
        textView.setText(title);
        int rAlertPadding = context.getResources().getDimensionPixelSize(R.dimen.richie_alert_padding);
        textView.setPadding(rAlertPadding, rAlertPadding, rAlertPadding, 0);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension, which is already converted to
        // pixels, is not scaled a second time.
        textView.setTextSize(0, context.getResources().getDimension(R.dimen.richie_alert_font_size));
        textView.setTextColor(DarkModeKt.isDarkModeEnabled(context) ? Color.WHITE : Color.BLACK);
        return textView;
    }
}
