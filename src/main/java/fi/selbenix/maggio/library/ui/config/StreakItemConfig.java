/*
 * Describes the streak top-bar button as a single shared object, INSTANCE. Its id is
 * TopBarButtonId.Streak.INSTANCE, and its colour group is built from 0. The static initializer
 * sets these fields after INSTANCE is created, which works because the constructor reads no
 * fields.
 */
package fi.selbenix.maggio.library.ui.config;

import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.maggio.library.ui.TopBarButtonId;

public final class StreakItemConfig implements TopBarButton {
    public static final int $stable = 0;
    public static final StreakItemConfig INSTANCE = new StreakItemConfig();
    private static final TopBarButtonId.Streak id;
    private static final String iconAsset = "";
    private static final ColorGroup colorGroup;

    private StreakItemConfig() {
    }

    @Override
    public TopBarButtonId.Streak getId() {
        return id;
    }

    /**
     * Any StreakItemConfig counts as equal to any other. The private constructor leaves INSTANCE
     * as the only one, and the constant hashCode stays consistent with this.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (!(other instanceof StreakItemConfig)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        return 549465729;
    }

    @Override
    public String toString() {
        return "StreakItemConfig";
    }

    @Override
    public ColorGroup getColorGroup() {
        return colorGroup;
    }

    @Override
    public String getIconAsset() {
        return iconAsset;
    }

    static {
        id = TopBarButtonId.Streak.INSTANCE;
        colorGroup = new ColorGroup(0);
    }
}
