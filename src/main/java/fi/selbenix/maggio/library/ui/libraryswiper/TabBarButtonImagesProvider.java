/*
 * Picks the icon drawables for the top bar's buttons from the shared asset pack held by
 * AssetPackHolder. Each lookup first uses the asset name that the optional TopBarConfig gives for
 * a known button id. If that finds nothing, it asks the asset pack for a drawable named after the
 * id itself. The bookmark toggle also has bundled selected and unselected resources, tried between
 * those two steps. Both methods return null when no asset pack is loaded and no earlier source
 * matched.
 */
package fi.selbenix.maggio.library.ui.libraryswiper;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import fi.selbenix.maggio.library.assetpacks.AssetPack;
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.config.ButtonConfig;
import fi.selbenix.maggio.library.ui.config.SearchConfig;
import fi.selbenix.maggio.library.ui.config.ToggleButtonConfig;
import fi.selbenix.maggio.library.ui.config.TopBarConfig;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class TabBarButtonImagesProvider {
    /**
     * May be null; every lookup then skips the config step and only asks the asset pack for a
     * drawable named by the id.
     */
    private final TopBarConfig topBarConfig;

    public TabBarButtonImagesProvider(TopBarConfig topBarConfig) {
        this.topBarConfig = topBarConfig;
    }

    /** Finds a drawable asset for button. Returns fallback asset if drawable is not found
     * from Asset Pack.
     */
    public final Drawable drawableForButtonId(String id) {
        AssetPack assetPack;
        Drawable drawable = null;
        TopBarConfig topBarConfig;
        Intrinsics.checkNotNullParameter(id, "id");
        // Only these five ids have a config entry; any other id, or a button the config leaves
        // null, keeps drawable null and goes straight to the lookup by id. For example, with a
        // share config naming asset "x", "Share" first tries "x" and, if the pack has no such
        // drawable, then tries "Share".
        switch (id) {
            case "Downloads": {
                ButtonConfig buttonConfig;
                if ((topBarConfig = this.topBarConfig) != null && (buttonConfig = topBarConfig.getDownloadsConfig()) != null) {
                    assetPack = AssetPackHolder.INSTANCE.getAssetPack();
                    if (assetPack != null) {
                        drawable = assetPack.getDrawable(buttonConfig.getAsset());
                    }
                }
                break;
            }
            case "Share": {
                ButtonConfig shareArticleConfig;
                if ((topBarConfig = this.topBarConfig) != null && (shareArticleConfig = topBarConfig.getShareArticleConfig()) != null) {
                    assetPack = AssetPackHolder.INSTANCE.getAssetPack();
                    if (assetPack != null) {
                        drawable = assetPack.getDrawable(shareArticleConfig.getAsset());
                    }
                }
                break;
            }
            case "Settings": {
                ButtonConfig settingsConfig;
                if ((topBarConfig = this.topBarConfig) != null && (settingsConfig = topBarConfig.getSettingsConfig()) != null) {
                    assetPack = AssetPackHolder.INSTANCE.getAssetPack();
                    if (assetPack != null) {
                        drawable = assetPack.getDrawable(settingsConfig.getAsset());
                    }
                }
                break;
            }
            // Search has its own SearchConfig type, but its asset is read from the pack the same
            // way as the button configs.
            case "Search": {
                SearchConfig searchConfig;
                if ((topBarConfig = this.topBarConfig) != null && (searchConfig = topBarConfig.getSearchConfig()) != null) {
                    assetPack = AssetPackHolder.INSTANCE.getAssetPack();
                    if (assetPack != null) {
                        drawable = assetPack.getDrawable(searchConfig.getAsset());
                    }
                }
                break;
            }
            case "Notifications": {
                ButtonConfig notificationsConfig;
                if ((topBarConfig = this.topBarConfig) != null && (notificationsConfig = topBarConfig.getNotificationsConfig()) != null) {
                    assetPack = AssetPackHolder.INSTANCE.getAssetPack();
                    if (assetPack != null) {
                        drawable = assetPack.getDrawable(notificationsConfig.getAsset());
                    }
                }
                break;
            }
            default:
                break;
        }
        // A drawable found through the config wins; the lookup by id below runs only when it is
        // null.
        if (drawable != null) {
            return drawable;
        }
        // The pack is read again because it may be null; with no pack loaded the method returns
        // null whatever the id.
        assetPack = AssetPackHolder.INSTANCE.getAssetPack();
        if (assetPack != null) {
            return assetPack.getDrawable(id);
        }
        return null;
    }

    /**
     * Finds a drawable asset for toggle button. Returns fallback asset if drawable is not found
     * from Asset Pack.
     */
    public final Drawable drawableForToggleButtonId(String id, boolean selected, Resources resources) {
        TopBarConfig topBarConfig;
        ToggleButtonConfig toggleButtonConfig;
        AssetPack assetPack;
        Pair pair;
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(resources, "resources");
        // Only "Bookmark" with a bookmark config set takes this branch; every other case,
        // including other toggle ids, goes to the lookup by id at the end.
        if (Intrinsics.areEqual(id, "Bookmark") && (topBarConfig = this.topBarConfig) != null && (toggleButtonConfig = topBarConfig.getBookmarkConfig()) != null) {
            // The selected state picks the config's selected asset and the filled bundled icon,
            // otherwise the unselected asset and the plain bookmark icon, so the asset and its
            // fallback match the state.
            if (selected) {
                pair = new Pair(toggleButtonConfig.getSelected(), Integer.valueOf(R.drawable.fallback_top_bar_icon_bookmark_filled));
            } else {
                pair = new Pair(toggleButtonConfig.getUnselected(), Integer.valueOf(R.drawable.fallback_top_bar_icon_bookmark));
            }
            // Unpacks the pair into the state's ButtonConfig and the bundled resource id to use
            // when the pack has no such drawable.
            ButtonConfig buttonConfig = (ButtonConfig) pair.component1();
            int intValue = ((Number) pair.component2()).intValue();
            Drawable drawable = null;
            assetPack = AssetPackHolder.INSTANCE.getAssetPack();
            if (assetPack != null) {
                drawable = assetPack.getDrawable(buttonConfig.getAsset());
            }
            // The bundled resource is used when the pack is missing or lacks the asset, so a
            // bookmark with a config still gets an icon even without any asset pack.
            if (drawable == null) {
                drawable = ResourcesCompat.getDrawable(resources, intValue, null);
            }
            // Only if the bundled resource also yields null does control fall through to the pack
            // lookup by id.
            if (drawable != null) {
                return drawable;
            }
        }
        assetPack = AssetPackHolder.INSTANCE.getAssetPack();
        if (assetPack != null) {
            return assetPack.getDrawable(id);
        }
        return null;
    }
}
