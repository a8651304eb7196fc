/*
 * Builds Material alert dialogs that take their colours from the user profile's app colour scheme.
 * The constructor applies a theme overlay. create() lets the parent build the dialog and, when a
 * scheme exists, refills the background and registers a show listener that colours the buttons,
 * titles, message and list rows. setCustomTitle records the custom title view so that show-time
 * pass can reach it. With no colour scheme the dialog is returned exactly as the parent built it.
 */
package fi.selbenix.maggio.library.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration;
import fi.selbenix.maggio.library.ui.config.colors.AppColorScheme;
import fi.selbenix.maggio.library.ui.config.colors.ElevationColorsKt;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.shape.MaterialShapeDrawable;

import kotlin.collections.CollectionsKt;

public final class AppAlertDialogBuilder extends MaterialAlertDialogBuilder {
    public static final int $stable = 8;
    
    /**
     * Set only through setCustomTitle and null otherwise; it is recoloured only when it is a
     * TextView.
     */
    private View customTitleView;

    public AppAlertDialogBuilder(Context context) {
        // Wrapping the caller's context in the overlay style makes this builder's dialogs resolve
        // theme attributes from that overlay instead of the caller's theme alone.
        super(new ContextThemeWrapper(context, R.style.ThemeOverlay_Maggio_Material3));
    }
    
    /**
     * Runs from the show listener, once the dialog's views exist. Buttons get the scheme's primary
     * colour. Both title kinds get the default foreground colour group. The message and list rows
     * get the surface-variant colour. Each lookup may return null and is then skipped.
     */
    private static final void colorDialogTexts(AppColorScheme colorScheme, AppAlertDialogBuilder builder, AlertDialog alertDialog, DialogInterface innerDialog) {
        int primary = colorScheme.getPrimary().colorForCurrentTheme(builder.getContext());
        // All three standard button slots are tried; a slot without a button yields null and is
        // left alone.
        for (Object element : CollectionsKt.listOf(new Integer[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})) {
            int id = ((Number) element).intValue();
            TextView textView = alertDialog.getButton(id);
            if (textView != null) textView.setTextColor(primary);
        }
        int textMain = ColorGroup.Companion.getDefaultForeground().colorForCurrentTheme(builder.getContext());
        TextView alertTitle = (TextView) alertDialog.findViewById(R.id.alertTitle);
        if (alertTitle != null) {
            alertTitle.setTextColor(textMain);
        }

        View customTitleView = builder.customTitleView;
        TextView customTitle = null;
        if (customTitleView instanceof TextView) {
            customTitle = (TextView) customTitleView;
        }
        if (customTitle != null) {
            customTitle.setTextColor(textMain);
        }

        int textSub = colorScheme.getOnSurfaceVariant().colorForCurrentTheme(builder.getContext());
        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(textSub);
        }

        // Colour the existing and any later added text children (the list's items) with the body
        // colour.
        ViewGroup vg = alertDialog.getListView();
        if (vg != null) {
            int index = 0;
            while (index < vg.getChildCount()) {
                int currentIndex = index;
                index++;

                // A null child inside the counted range aborts the pass with
                // IndexOutOfBoundsException.
                View child = vg.getChildAt(currentIndex);
                if (child == null) {
                    throw new IndexOutOfBoundsException();
                }
                TextView textView = null;
                if (child instanceof TextView) {
                    textView = (TextView) child;
                }
                if (textView != null) {
                    textView.setTextColor(textSub);
                }
            }

            // Rows attached to the list after this pass get the same body colour as they are
            // added; removals need no action.
            vg.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    TextView textView = null;
                    if (child instanceof TextView) {
                        textView = (TextView) child;
                    }
                    if (textView != null) {
                        textView.setTextColor(textSub);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }

        // A zero minimum height lets the title panel shrink to its contents.
        View topPanel = alertDialog.findViewById(androidx.appcompat.R.id.topPanel);
        if (topPanel != null) {
            topPanel.setMinimumHeight(0);
        }
    }

    /**
     * Returns null when the profile has no app config or the config has no colours configuration;
     * create() then skips all recolouring.
     */
    private final AppColorScheme getColorScheme() {
        AppConfig appConfig = Provider.INSTANCE.getStatic().getUserProfile().getAppConfig();
        if (appConfig != null) {
            AppColorConfiguration colorsConfiguration = appConfig.colorsConfiguration;
            if (colorsConfiguration != null) {
                return colorsConfiguration.getColorScheme();
            }
        }
        return null;
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        AppColorScheme colorScheme = this.getColorScheme();
        if (colorScheme == null) {
            return dialog;
        }
        Drawable background = this.getBackground();
        MaterialShapeDrawable shapeDrawable = null;
        // The fill is only recoloured when the background is a MaterialShapeDrawable. It then gets
        // the surface container colour blended for its elevation.
        if (background instanceof MaterialShapeDrawable) {
            shapeDrawable = (MaterialShapeDrawable) background;
        }
        if (shapeDrawable != null) {
            int surfaceContainerColor = colorScheme.getSurfaceContainer().colorForCurrentTheme(this.getContext());
            Context context = this.getContext();
            // The elevation is read from the drawable itself, so the fill matches however high
            // this background is raised.
            float elevation = shapeDrawable.getElevation();
            int withElevationOverlay = ElevationColorsKt.withElevationOverlay(surfaceContainerColor, context, elevation);
            shapeDrawable.setFillColor(ColorStateList.valueOf(withElevationOverlay));
        }

        // Text colouring waits for show because the dialog's views are not in place yet when
        // create() returns.
        dialog.setOnShowListener(innerDialog -> colorDialogTexts(colorScheme, this, dialog, innerDialog));
        return dialog;
    }

    @Override
    public MaterialAlertDialogBuilder setCustomTitle(View customTitleView) {
        // Stored before delegating so colorDialogTexts can colour it later; returning this keeps
        // calls chainable.
        this.customTitleView = customTitleView;
        super.setCustomTitle(customTitleView);
        return this;
    }
}
