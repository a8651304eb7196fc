/*
 * Row of text buttons that works as a single-choice toggle, with an underline drawn under the
 * selected one. setToggleButtons builds the buttons; selection only has an effect after that. Taps
 * and setSelected both go through onClick, which stores the index in mSelected, tells the listener
 * only when the index changes, and redraws. onDraw measures the selected button's title to size
 * the underline and center it on the bottom edge. Dividers between buttons come from a drawable
 * set in the constructor.
 */
package fi.selbenix.maggio.library.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import fi.selbenix.common.Helpers;
import fi.selbenix.maggio.library.standalone.R;

import java.util.ArrayList;
import java.util.List;

public class MultiToggle extends LinearLayout implements View.OnClickListener {
    private static final float DIVIDER_PADDING = 14.0f;
    private static final int SELECTED_INDICATOR_DEFAULT_COLOR = -10921639;
    private static final float SELECTED_INDICATOR_HEIGHT = 1.0f;
    private static final float SELECTED_INDICATOR_PADDING = 18.0f;
    private static final int TITLES_TEXT_COLOR = -10921639;
    private static final float TITLES_TEXT_SIZE = 16.0f;
    private final List<Button> mButtons = new ArrayList();
    /**
     * Index into mButtons. It starts at 0 and setToggleButtons does not reset it, so after a
     * shorter list replaces a longer one it can point past the end; onDraw checks for that.
     */
    private int mSelected = 0;
    private SelectionListener mSelectionListener;
    private final Paint mSelectedIndicatorPaint = new Paint();

    public interface SelectionListener {
        void onSelectionChanged(int i);
    }

    public MultiToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mSelectedIndicatorPaint.setColor(TITLES_TEXT_COLOR);
        // Dividers go between children only, not at the start or end.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getContext().getDrawable(R.drawable.m_multi_toggle_separator));
        float density = getResources().getDisplayMetrics().density;
        // 14 dp converted to pixels and rounded; at density 2.0 this is 28 px of divider padding.
        setDividerPadding(Math.round(DIVIDER_PADDING * density));
    }

    public void onClick(View v) {
        for (int i = 0; i < this.mButtons.size(); i++) {
            // Clicking the button that is already selected leaves mSelected unchanged and makes no
            // listener call, but the view is still invalidated below.
            if (this.mButtons.get(i) == v && this.mSelected != i) {
                this.mSelected = i;
                if (this.mSelectionListener != null) {
                    this.mSelectionListener.onSelectionChanged(i);
                }
            }
        }
        invalidate();
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the empty case: with no buttons mSelected is 0, which is already out of range.
        if (this.mSelected < this.mButtons.size()) {
            Button selectedButton = this.mButtons.get(this.mSelected);
            this.mSelectedIndicatorPaint.setTypeface(selectedButton.getTypeface());
            // Dividing by density here and multiplying the measured width by density below gives
            // roughly the title's width in pixels. The paint only measures text here; drawRect
            // ignores its text settings.
            this.mSelectedIndicatorPaint.setTextSize(selectedButton.getTextSize() / getResources().getDisplayMetrics().density);
            // Underline spans the title text plus padding on both sides, centered in the button
            float selectedButtonWidth = ((float) Math.round(this.mSelectedIndicatorPaint.measureText(selectedButton.getText().toString()) * getResources().getDisplayMetrics().density)) + (SELECTED_INDICATOR_PADDING * getResources().getDisplayMetrics().density * 2.0f);
            // Centers the underline in the button: a 300 px button with a 200 px underline gives
            // left = button left + 50.
            float left = (selectedButton.getLeft() + ((float) ((selectedButton.getWidth() - selectedButtonWidth) / 2))) + 0.0f;
            // The underline is 1 dp tall and sits on the bottom edge of the whole toggle, not of
            // the button.
            float top = ((float) getHeight()) - (SELECTED_INDICATOR_HEIGHT * getResources().getDisplayMetrics().density);
            canvas.drawRect(left, top, left + selectedButtonWidth, (float) getHeight(), this.mSelectedIndicatorPaint);
        }
    }

    public void setSelected(int selected) {
        if (selected >= 0 && selected < this.mButtons.size()) {
            // Goes through onClick so a selection set in code notifies the listener the same way a
            // tap does; an index out of range is ignored.
            onClick(this.mButtons.get(selected));
        }
    }

    public void setSelectedIndicatorColor(int color) {
        this.mSelectedIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.mSelectionListener = listener;
    }

    public void setToggleButtons(List<String> titles) {
        if (this.mButtons.size() > 0) {
            // Old buttons are removed from the parent of the first one, which is this view since
            // each was added with addView.
            ViewGroup parent = (ViewGroup) this.mButtons.get(0).getParent();
            for (Button b : this.mButtons) {
                parent.removeView(b);
            }
            this.mButtons.clear();
        }
        // An empty list throws only after the old buttons are removed, which leaves the toggle
        // with no buttons.
        if (titles.size() != 0) {
            for (String title : titles) {
                Button button = new Button(getContext());
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(TITLES_TEXT_COLOR);
                button.setTextSize(TITLES_TEXT_SIZE);
                // Each button gets weight 1/n of the row, and its gravity centers it.
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f / ((float) titles.size()));
                lp.gravity = Gravity.CENTER;
                button.setLayoutParams(lp);
                button.setText(title);
                button.setPadding(0, 0, 0, 0);
                button.setOnClickListener(this);
                // The 150 dp minimum width applies on top of the 1/n weight.
                button.setMinimumWidth((int) Helpers.convertDpToPixels(getContext(), 150.0f));
                addView(button);
                this.mButtons.add(button);
            }
            invalidate();
            return;
        }
        throw new IllegalArgumentException("Title list cannot be empty.");
    }

    public void setTypeFace(Typeface typeFace, float textSize) {
        for (Button button : this.mButtons) {
            button.setTypeface(typeFace);
            // Only the current buttons change; buttons made by a later
            // setToggleButtons get the defaults again.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        invalidate();
    }
}
