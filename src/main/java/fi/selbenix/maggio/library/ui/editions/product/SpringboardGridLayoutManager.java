/*
 * Grid layout manager whose column count, set before each layout pass, comes from the springboard
 * configuration for the current device size. When no configured count applies, it fits
 * target-width columns into its width and keeps the result between 2 and 5.
 */
package fi.selbenix.maggio.library.ui.editions.product;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.model.SpringboardConfig;
import fi.selbenix.maggio.library.standalone.R;

public final class SpringboardGridLayoutManager extends GridLayoutManager {
    public static final int $stable = 8;
    private final Context context;
    private final SpringboardConfig springboardConfig;
    private final int targetWidth;

    public SpringboardGridLayoutManager(Context context, SpringboardConfig springboardConfig) {
        super(context, 1);
        this.context = context;
        this.springboardConfig = springboardConfig;
        this.targetWidth = context.getResources().getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width);
    }

    // Uses the configured column count for the device size, falling back to fitting target-width columns.
    private final void updateSpanCount() {
        // The device size is read from resources on every layout pass, not cached at construction.
        String deviceSize = this.context.getResources().getString(R.string.device_size);
        Integer columns;
        // The hash picks a case and equals confirms the string, so a different string that shares
        // a hash gets null.
        switch(deviceSize.hashCode()) {
            case -2027021641:
                if (deviceSize.equals("large_landscape")) {
                    columns = this.springboardConfig.getColumnsLargeLandscape();
                    break;
                } else {
                    columns = null;
                    break;
                }
            case -1876122593:
                if (deviceSize.equals("large_portrait")) {
                    columns = this.springboardConfig.getColumnsLargePortrait();
                    break;
                } else {
                    columns = null;
                    break;
                }
            case 950483747:
                if (deviceSize.equals("compact")) {
                    // Compact devices use the compact portrait count.
                    columns = this.springboardConfig.getColumnsCompactPortrait();
                    break;
                } else {
                    columns = null;
                    break;
                }
            // Any other device size falls through to the width-based count.
            default:
                columns = null;
                break;
        }
        // A configured count is used as it is, even outside the 2–5 range, so a value of 7 gives 7
        // columns. A null count, from an unknown size or from the config, falls back to fitting
        // target-width columns.
        setSpanCount(columns != null ? columns.intValue() : Math.min(Math.max(2, (int) Math.floor((float) getWidth() / this.targetWidth)), 5));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }
}
