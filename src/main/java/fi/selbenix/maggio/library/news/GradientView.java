/*
 * Provides a FrameLayout whose background is a single GradientDrawable created in the constructor
 * and reconfigured by setGradient. setGradient resolves each color for the given color mode, then
 * maps the start and end layout points onto one of GradientDrawable's eight fixed orientations for
 * a linear gradient.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.n3k.ColorMode;
import fi.selbenix.maggio.library.n3k.DisplayColorVariants;
import fi.selbenix.maggio.library.n3k.DisplayGradientType;
import fi.selbenix.maggio.library.n3k.LayoutPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class GradientView extends FrameLayout {
    /**
     * The same drawable instance is kept for the view's lifetime and is updated in place by each
     * setGradient call.
     */
    private final GradientDrawable gradient;

    public GradientView(Context context) {
        super(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        this.gradient = gradientDrawable;
        setBackground(gradientDrawable);
    }

    public final void setGradient(LayoutPoint start, LayoutPoint end, DisplayGradientType type, List<DisplayColorVariants> colors, List<Double> locations, ColorMode colorMode) {
        GradientDrawable gradientDrawable = this.gradient;
        // mutate() is called so that the color and orientation changes below apply to this
        // drawable's own state rather than to any state it shares with other drawables.
        gradientDrawable.mutate();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(colors, 10));
        Iterator<DisplayColorVariants> it = colors.iterator();
        while (it.hasNext()) {
            // Each DisplayColorVariants contributes one int color chosen by colorMode; an empty
            // list yields an empty color array.
            arrayList.add(Integer.valueOf(it.next().color(colorMode)));
        }
        // Colors keep list order, so the first color is drawn at the start edge or corner of the
        // orientation.
        gradientDrawable.setColors(CollectionsKt.toIntArray(arrayList));
        if (type == DisplayGradientType.AXIAL) {
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            // Pairs are tested in order and the first match wins. Three pairs per axis collapse to
            // one edge-to-edge orientation: top-left to bottom-left gives TOP_BOTTOM, as top to
            // bottom does, while top-right to bottom-left gives the diagonal TR_BL.
            if (News3000ViewPoolKt.isTop(start) && News3000ViewPoolKt.isBottom(end)) {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            } else if (News3000ViewPoolKt.isTopLeft(start) && News3000ViewPoolKt.isBottomLeft(end)) {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            } else if (News3000ViewPoolKt.isTopRight(start) && News3000ViewPoolKt.isBottomRight(end)) {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            } else if (News3000ViewPoolKt.isTopRight(start) && News3000ViewPoolKt.isBottomLeft(end)) {
                orientation = GradientDrawable.Orientation.TR_BL;
            } else if (News3000ViewPoolKt.isRight(start) && News3000ViewPoolKt.isLeft(end)) {
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
            } else if (News3000ViewPoolKt.isTopRight(start) && News3000ViewPoolKt.isTopLeft(end)) {
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
            } else if (News3000ViewPoolKt.isBottomRight(start) && News3000ViewPoolKt.isBottomLeft(end)) {
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
            } else if (News3000ViewPoolKt.isBottomRight(start) && News3000ViewPoolKt.isTopLeft(end)) {
                orientation = GradientDrawable.Orientation.BR_TL;
            } else if (News3000ViewPoolKt.isBottom(start) && News3000ViewPoolKt.isTop(end)) {
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
            } else if (News3000ViewPoolKt.isBottomLeft(start) && News3000ViewPoolKt.isTopLeft(end)) {
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
            } else if (News3000ViewPoolKt.isBottomRight(start) && News3000ViewPoolKt.isTopRight(end)) {
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
            } else if (News3000ViewPoolKt.isBottomLeft(start) && News3000ViewPoolKt.isTopRight(end)) {
                orientation = GradientDrawable.Orientation.BL_TR;
            } else if (News3000ViewPoolKt.isLeft(start) && News3000ViewPoolKt.isRight(end)) {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            } else if (News3000ViewPoolKt.isTopLeft(start) && News3000ViewPoolKt.isTopRight(end)) {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            } else if (News3000ViewPoolKt.isBottomLeft(start) && News3000ViewPoolKt.isBottomRight(end)) {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            } else if (News3000ViewPoolKt.isTopLeft(start) && News3000ViewPoolKt.isBottomRight(end)) {
                orientation = GradientDrawable.Orientation.TL_BR;
            } else {
                // An unmatched pair is only logged, and the gradient keeps the TOP_BOTTOM default
                // set above.
                Log.warn("Unsupported gradient start: " + start + " end: " + end);
            }
            gradientDrawable.setOrientation(orientation);
            setBackground(gradientDrawable);
        } else {
            // Only AXIAL is handled; any other gradient type throws NoWhenBranchMatchedException
            // after the colors have already been applied to the drawable.
            throw new NoWhenBranchMatchedException();
        }
    }
}
