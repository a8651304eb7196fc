/*
 * Resolves each font and font size the data-binding layer asks for through one shared instance,
 * preferring a replaceable override provider and falling back to a default provider built from a
 * Context. Both providers sit in static fields, so every caller reads the same pair no matter how
 * it reached the instance. setProvider swaps the override and calls notifyChange; the static
 * initializer has registered a property-change callback that turns each such notification into a
 * Unit emission on the fontsUpdated stream, telling subscribers to query the fonts again. Until
 * initializeDefaultFontProvider has run, a getter returns null whenever the override is absent or
 * yields null.
 */
package fi.selbenix.booklibraryui.binding;

import android.content.Context;
import android.graphics.Typeface;

import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;

import fi.selbenix.booklibraryui.binding.DataBindingValueProvider.Fonts;
import fi.selbenix.rxjava.subjects.PublishSubject;

import kotlin.Unit;

/**
 * Implements Fonts itself, so the instance can be handed to any code expecting a Fonts and acts as
 * a composite of the two stored providers. Extending BaseObservable supplies the callback registry
 * that setProvider notifies through notifyChange.
 */
public final class FontProvider extends BaseObservable implements DataBindingValueProvider.Fonts {
    /**
     * The only instance ever created, since the constructor is private. It is declared before the
     * static block, so it already exists when that block registers its callback on it.
     */
    public static final FontProvider INSTANCE = new FontProvider();

    /**
     * Carries no data, only the signal that fonts may have changed. It is created eagerly so the
     * static block can both expose it and push into it.
     */
    private static final PublishSubject<Unit> fontsUpdatedPublisher = PublishSubject.create();

    /**
     * Holds the same object as fontsUpdatedPublisher but with the plain Observable type, so code
     * obtaining it through getFontsUpdated can subscribe without being handed the publisher's
     * onNext through the declared type. It is assigned once, in the static block.
     */
    private static final fi.selbenix.rxjava.Observable<Unit> fontsUpdated;

    /**
     * Optional override; while it is null every getter goes straight to the default. It should be
     * changed only through setProvider, because writing it directly skips the change notification.
     */
    private static Fonts fontProvider;
    /**
     * Fallback consulted whenever the override is missing or returns null; stays null until
     * initializeDefaultFontProvider is called.
     */
    private static Fonts defaultFontProvider;

    private FontProvider() {}

    /**
     * Accepts null to drop the override, after which every lookup falls through to the default.
     * The field is written before notifyChange, so a subscriber that re-queries fonts inside its
     * update handler already sees the new provider. Passing the same provider again still fires a
     * notification.
     */
    public final void setProvider(Fonts fontProvider) {
        FontProvider.fontProvider = fontProvider;
        notifyChange();
    }

    /**
     * Emits one Unit per notifyChange on the instance, that is once per setProvider call; it does
     * not emit when the default provider is (re)created.
     */
    public final fi.selbenix.rxjava.Observable<Unit> getFontsUpdated() {
        return fontsUpdated;
    }

    /**
     * Every getter follows this shape: ask the override, and only if it is absent or returns null,
     * ask the default; if the default is also absent the result is null. For example, an override
     * returning a typeface for this button makes the default never be consulted, while an override
     * returning null here yields the default's font. Assigning inside the condition calls the
     * override once per lookup instead of twice.
     */
    @Override
    public Typeface getEditModeButtonFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getEditModeButtonFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getEditModeButtonFont();
    }

    @Override
    public Typeface getBookActionsMenuItemFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getBookActionsMenuItemFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getBookActionsMenuItemFont();
    }

    /**
     * Lookups are independent per font, so an override may supply, say, only the list title font
     * while the author font below still comes from the default.
     */
    @Override
    public Typeface getBookListItemTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getBookListItemTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getBookListItemTitleFont();
    }

    @Override
    public Typeface getBookListItemAuthorFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getBookListItemAuthorFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getBookListItemAuthorFont();
    }

    /**
     * Same two-step fallback; the override is asked first on every call, so a provider swapped in
     * by setProvider takes effect on the next binding read without any caching here.
     */
    @Override
    public Typeface getBookListItemCoverOverlayTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getBookListItemCoverOverlayTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getBookListItemCoverOverlayTitleFont();
    }

    @Override
    public Typeface getMiniplayerTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getMiniplayerTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getMiniplayerTitleFont();
    }

    /**
     * Sizes are boxed so that null can mean "not supplied". The fallback tests only for null, so
     * an override returning 0 is a value and is returned as is; the default's size is used only
     * when the override gives null.
     */
    @Override
    public Integer getMiniplayerTitleFontSize() {
        Integer fontSize;

        if (fontProvider != null && (fontSize = fontProvider.getMiniplayerTitleFontSize()) != null) {
            return fontSize;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getMiniplayerTitleFontSize();
    }

    @Override
    public Typeface getMiniplayerRemainingFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getMiniplayerRemainingFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getMiniplayerRemainingFont();
    }

    /**
     * Same null-only fallback as the title size: any non-null Integer from the override, including
     * zero or a negative number, wins over the default.
     */
    @Override
    public Integer getMiniplayerRemainingFontSize() {
        Integer fontSize;

        if (fontProvider != null && (fontSize = fontProvider.getMiniplayerRemainingFontSize()) != null) {
            return fontSize;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getMiniplayerRemainingFontSize();
    }

    /**
     * Follows the same override-then-default order; returning null is possible and callers binding
     * this font must accept it when neither provider has one.
     */
    @Override
    public Typeface getPopupMenuFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPopupMenuFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPopupMenuFont();
    }

    @Override
    public Typeface getSegmentedControlFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getSegmentedControlFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getSegmentedControlFont();
    }

    @Override
    public Typeface getSegmentedControlCheckedFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getSegmentedControlCheckedFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getSegmentedControlCheckedFont();
    }

    @Override
    public Typeface getSegmentedControlUncheckedFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getSegmentedControlUncheckedFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getSegmentedControlUncheckedFont();
    }

    @Override
    public Typeface getProgressValueFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getProgressValueFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getProgressValueFont();
    }

    @Override
    public Typeface getProgressUnitFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getProgressUnitFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getProgressUnitFont();
    }

    /**
     * Each getter delegates to the method of the same name on both providers, so a new method on
     * the Fonts interface needs a matching override here using this same pattern.
     */
    @Override
    public Typeface getDetailTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailTitleFont();
    }

    @Override
    public Typeface getDetailAuthorFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailAuthorFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailAuthorFont();
    }

    @Override
    public Typeface getDetailBottomDetailTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailBottomDetailTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailBottomDetailTitleFont();
    }

    @Override
    public Typeface getDetailBottomDetailTextFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailBottomDetailTextFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailBottomDetailTextFont();
    }

    @Override
    public Typeface getDetailButtonFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailButtonFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailButtonFont();
    }

    @Override
    public Typeface getDetailSecondaryButtonFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailSecondaryButtonFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailSecondaryButtonFont();
    }

    @Override
    public Typeface getDetailSecondaryButtonContentFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailSecondaryButtonContentFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailSecondaryButtonContentFont();
    }

    /**
     * Same two-step lookup as the other detail fonts; the default is touched only after the
     * override has been checked.
     */
    @Override
    public Typeface getDetailDescriptionFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailDescriptionFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailDescriptionFont();
    }

    @Override
    public Typeface getDetailUpcomingTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailUpcomingTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailUpcomingTitleFont();
    }

    @Override
    public Typeface getDetailSongItemTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailSongItemTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailSongItemTitleFont();
    }

    @Override
    public Typeface getDetailSongItemArtistFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailSongItemArtistFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailSongItemArtistFont();
    }

    @Override
    public Typeface getDetailReviewTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailReviewTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailReviewTitleFont();
    }

    @Override
    public Typeface getDetailReviewCountFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailReviewCountFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailReviewCountFont();
    }

    @Override
    public Typeface getDetailRateBookTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailRateBookTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailRateBookTitleFont();
    }

    @Override
    public Typeface getDetailReviewFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getDetailReviewFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getDetailReviewFont();
    }

    /**
     * Follows the shared pattern; if only the default exists, its value is returned unchanged.
     */
    @Override
    public Typeface getCategoryListTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getCategoryListTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getCategoryListTitleFont();
    }

    @Override
    public Typeface getCategoryListItemFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getCategoryListItemFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getCategoryListItemFont();
    }

    @Override
    public Typeface getPlayerSheetListItemFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerSheetListItemFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerSheetListItemFont();
    }

    @Override
    public Typeface getPlayerSheetListItemBigFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerSheetListItemBigFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerSheetListItemBigFont();
    }

    /**
     * Same override-then-default resolution used for all player fonts in this class.
     */
    @Override
    public Typeface getPlayerTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerTitleFont();
    }

    @Override
    public Typeface getPlayerAuthorFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerAuthorFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerAuthorFont();
    }

    @Override
    public Typeface getPlayerSeekBarFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerSeekBarFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerSeekBarFont();
    }

    @Override
    public Typeface getPlayerSecondaryFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerSecondaryFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerSecondaryFont();
    }

    @Override
    public Typeface getPlayerTocEntryTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerTocEntryTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerTocEntryTitleFont();
    }

    @Override
    public Typeface getPlayerTocEntryDurationFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerTocEntryDurationFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerTocEntryDurationFont();
    }

    /**
     * Returns a Typeface like the other getters and resolves it with the same
     * override-then-default order.
     */
    @Override
    public Typeface getPlayerTocProgressHeaderProgress() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerTocProgressHeaderProgress()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerTocProgressHeaderProgress();
    }

    @Override
    public Typeface getPlayerTocProgressHeaderRemaining() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPlayerTocProgressHeaderRemaining()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPlayerTocProgressHeaderRemaining();
    }

    /**
     * Same fallback; with no override set and no default initialized this returns null.
     */
    @Override
    public Typeface getSearchViewFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getSearchViewFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getSearchViewFont();
    }

    @Override
    public Typeface getBottomTabBarItemFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getBottomTabBarItemFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getBottomTabBarItemFont();
    }

    @Override
    public Typeface getActionBarTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getActionBarTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getActionBarTitleFont();
    }

    @Override
    public Typeface getActionBarLabelButtonFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getActionBarLabelButtonFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getActionBarLabelButtonFont();
    }

    @Override
    public Typeface getAlertMessageFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getAlertMessageFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getAlertMessageFont();
    }

    /**
     * Same resolution order as all other fonts; nothing here caches the result, so each call
     * consults the providers again.
     */
    @Override
    public Typeface getRatingFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getRatingFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getRatingFont();
    }

    @Override
    public Typeface getLibraryEmptyLibraryDescriptionFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getLibraryEmptyLibraryDescriptionFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getLibraryEmptyLibraryDescriptionFont();
    }

    @Override
    public Typeface getLibraryEmptyLibraryButtonFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getLibraryEmptyLibraryButtonFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getLibraryEmptyLibraryButtonFont();
    }

    @Override
    public Typeface getPodcastEpisodeCountFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getPodcastEpisodeCountFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getPodcastEpisodeCountFont();
    }

    /**
     * Same override-then-default pattern, as for every other font in this class.
     */
    @Override
    public Typeface getCompositionItemTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getCompositionItemTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getCompositionItemTitleFont();
    }

    @Override
    public Typeface getCompositionItemDescriptionFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getCompositionItemDescriptionFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getCompositionItemDescriptionFont();
    }

    @Override
    public Typeface getCompositionItemBookTitleFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getCompositionItemBookTitleFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getCompositionItemBookTitleFont();
    }

    /**
     * Last of the delegating getters; like the others it returns null only when both providers are
     * missing or both give null.
     */
    @Override
    public Typeface getCompositionItemBookAuthorFont() {
        Typeface font;

        if (fontProvider != null && (font = fontProvider.getCompositionItemBookAuthorFont()) != null) {
            return font;
        }

        return defaultFontProvider == null ? null : defaultFontProvider.getCompositionItemBookAuthorFont();
    }

    /**
     * Each call builds a new DefaultFontProvider from the given Context and replaces any earlier
     * one. Unlike setProvider it does not call notifyChange, so fontsUpdated stays silent; it
     * therefore needs to run before bindings first read fonts, or those bindings keep whatever
     * null results they got earlier.
     */
    public final void initializeDefaultFontProvider(Context context) {
        defaultFontProvider = new DefaultFontProvider(context);
    }

    static {
        // Exposes the publisher under the read-only type; it is assigned here because it must
        // refer to the publisher created just above.
        fontsUpdated = fontsUpdatedPublisher;

        // Registered once, during class initialization, so it is in place before any setProvider
        // call can reach the instance. The propertyId is ignored, so any change notification on
        // the instance, whatever property it names, yields exactly one emission.
        INSTANCE.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Unit carries no information; subscribers are expected to re-read whatever fonts
                // they need through the getters.
                fontsUpdatedPublisher.onNext(Unit.INSTANCE);
            }
        });
    }
}
