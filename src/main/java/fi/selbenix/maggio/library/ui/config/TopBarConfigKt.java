/*
 * Builds the ordered list of top-bar button ids for a front section. Search comes first, then
 * Settings, and either may be absent. A null config returns px3.o instead of a new list.
 */
package fi.selbenix.maggio.library.ui.config;

import fi.selbenix.maggio.library.ui.TopBarButtonId;

import java.util.ArrayList;
import java.util.List;

import unnamed.px3;

public final class TopBarConfigKt {
    public static final List<TopBarButtonId> frontSectionButtons(TopBarConfig topBar, boolean isFirstBottomTab) {
        if (topBar == null) {
            return px3.o;
        } else {
            List<TopBarButtonId> buttons = new ArrayList<>();
            SearchConfig searchConfig = topBar.getSearchConfig();
            if (searchConfig != null && searchConfig.getSearchesNews()) {
                buttons.add(TopBarButtonId.Search.INSTANCE);
            }

            SettingsButtonConfig settings = topBar.getSettingsConfig();
            // Settings always appears on the first bottom tab. On other tabs it appears only when
            // onlyInFirstBottomTab is false, so isFirstBottomTab false with the flag true omits
            // it.
            if (settings != null && (isFirstBottomTab || !settings.getOnlyInFirstBottomTab())) {
                buttons.add(TopBarButtonId.Settings.INSTANCE);
            }

            // A new ArrayList on each call, which may be empty.
            return buttons;
        }
    }
}
