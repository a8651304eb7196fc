package fi.selbenix.maggio.library.model;

import unnamed.o60;
import unnamed.rk5;

public final class TabGroupConfigKt {
    /**
     * A null tabGroup is never first. Without configs, only "_richie_library_" counts as the first
     * group.
     */
    public static final boolean isFirstTabGroup(TabGroupConfig[] tabGroupConfigs, String tabGroup) {
        if (tabGroup == null) {
            return false;
        }
        if (tabGroupConfigs == null) {
            return rk5.b(tabGroup, "_richie_library_");
        }
        TabGroupConfig first = (TabGroupConfig) o60.t(tabGroupConfigs);
        return rk5.b(first != null ? first.getName() : null, tabGroup);
    }
}
