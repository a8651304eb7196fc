/*
 * Holds only private static numeric constants, two ints and the rest doubles, with no methods; the
 * names mark their units as points, seconds or screens.
 */
package fi.selbenix.editions.reader.reflow;

public final class EditionsReflowArticleStateKt
{
    private static final int FIGURE_DECODE_OVERSAMPLE = 2;
    private static final double FIGURE_MIN_VIEW_PT = 320.0;
    private static final double MORPH_ABOVE_PT = 30.0;
    private static final double MORPH_CUTOFF_SCREENS = 1.15;
    private static final double MORPH_FEATHER_PT = 110.0;
    private static final double MORPH_FLIGHT_SECONDS = 1.1;
    private static final int MORPH_MAX_FLIGHTS = 260;
    private static final double MORPH_PICTURE_ABOVE_PT = 40.0;
    private static final double MORPH_PICTURE_DELAY_SECONDS = 0.04;
    private static final double MORPH_STAGGER_MAX_SECONDS = 0.34;
    private static final double MORPH_STAGGER_SECONDS = 0.022;
    private static final double MORPH_TEMPO = 0.6;
    private static final double MORPH_WIPE_DELAY_SECONDS = 0.1;
    private static final double MORPH_WIPE_SECONDS = 1.0;
    private static final double PICTURE_FALL_SHARE = 0.6363636363636362;
}
