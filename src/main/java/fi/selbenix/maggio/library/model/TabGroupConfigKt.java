/*
 * Tells whether a tab group name is the first configured one. With no config array it compares
 * against a fixed default name, and an empty array gives false.
 */
package fi.selbenix.maggio.library.model;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class TabGroupConfigKt {
    public static final boolean isFirstTabGroup(TabGroupConfig[] tabGroupConfigs, String tabGroup) {
        if (tabGroup == null) {
            return false;
        }
        if (tabGroupConfigs == null) {
            return Intrinsics.areEqual(tabGroup, "_richie_library_");
        }
        TabGroupConfig first = (TabGroupConfig) ArraysKt.firstOrNull(tabGroupConfigs);
        return Intrinsics.areEqual(first != null ? first.getName() : null, tabGroup);
    }
}
