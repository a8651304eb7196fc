package fi.selbenix.common.ui.tabbar;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

/** A tab of the tab bar: its id (the menu item id), how it is shown, and the fragment it opens. */
public interface ITab {
    int getId();

    /** Title and icon as resource ids; null when the tab uses getLocalInfo. */
    IdentifierInfo getIdentifierInfo();

    /** Title and icon as values; used when there is no getIdentifierInfo. */
    LocalInfo getLocalInfo();

    Fragment fragment();

    final class IdentifierInfo {
        private final int titleId;
        private final int iconId;

        public IdentifierInfo(int titleId, int iconId) {
            this.titleId = titleId;
            this.iconId = iconId;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getIconId() {
            return iconId;
        }
    }

    final class LocalInfo {
        private final String title;
        private final Drawable icon;

        public LocalInfo(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
