/*
 * Decides how a news article should be shown behind a paywall, based on that article's access
 * state. viewModel asks the paywall for the access state as a Single and maps it through
 * viewModelFromAccessState; with no paywall it emits a NONE model with a zero remaining count
 * straight away. The mapping checks the state type by type and chooses among NONE, METER_STRIP,
 * METER_OVERLAY, PAYWALL_OVERLAY and PAYWALL. Each choice also carries the meter text, the
 * get-access text, HTML asset files and the remaining free-article count. Overlay states depend on
 * whether the asset provider actually has the paywall overlay file.
 */
package fi.selbenix.maggio.library.news.paywall;

import android.content.res.Resources;

import fi.selbenix.maggio.library.news.NewsArticleFeedArticle;
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile;
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider;
import fi.selbenix.maggio.library.paywall.NewsArticleAccessSource;
import fi.selbenix.maggio.library.paywall.NewsArticleAccessState;
import fi.selbenix.maggio.library.paywall.NewsPaywall;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.rxjava.Single;
import kotlin.NoWhenBranchMatchedException;

public final class ViewModelProvider {

    public static final int $stable = 8;

    private final NewsPaywall paywall;
    private final AssetPackHtmlProvider paywallHtmlProvider;
    private final Resources resources;

    public ViewModelProvider(NewsPaywall newsPaywall, AssetPackHtmlProvider paywallHtmlProvider, Resources resources) {
        this.paywall = newsPaywall;
        this.paywallHtmlProvider = paywallHtmlProvider;
        this.resources = resources;
    }

    /**
     * The get-access text falls back to a string resource when the paywall supplies none, and the
     * meter text is left null in every branch when the meter config sets hideMeterStrip.
     */
    private final ViewModel viewModelFromAccessState(NewsArticleAccessState newsArticleAccessState, NewsPaywall newsPaywall) {
        ViewModel.State state;
        String str = null;
        String getAccessText = newsPaywall.getGetAccessText();
        if (getAccessText == null) {
            getAccessText = this.resources.getString(R.string.ui_paymeter_get_access_button_title);
        }
        boolean hideMeterStrip = newsPaywall.getMeter().getMeterConfig().getHideMeterStrip();
        // An article still readable through the meter gets METER_OVERLAY, using the
        // metered-article overlay file as its fourth argument.
        if (newsArticleAccessState instanceof NewsArticleAccessState.CanBeAccessedViaMeteredPaywall) {
            return new ViewModel(ViewModel.State.METER_OVERLAY, hideMeterStrip ? null : newsPaywall.getRemainingFreeArticlesStateText(), getAccessText, AssetPackHtmlFile.MeteredArticleOverlay.INSTANCE, null, null, newsPaywall.getNumberOfRemainingFreeArticles());
        }
        // MeteredPaywallNeedsEntitlements and MeteredPaywallFull skip this block and are handled
        // at the end of the method.
        if (!(newsArticleAccessState instanceof NewsArticleAccessState.MeteredPaywallNeedsEntitlements) && !(newsArticleAccessState instanceof NewsArticleAccessState.MeteredPaywallFull)) {
            if (newsArticleAccessState instanceof NewsArticleAccessState.HasAccess) {
                NewsArticleAccessSource source = ((NewsArticleAccessState.HasAccess) newsArticleAccessState).getSource();
                boolean accessToEverything = source instanceof NewsArticleAccessSource.AccessToEverything;
                boolean entitlements = source instanceof NewsArticleAccessSource.Entitlements;
                boolean free = source instanceof NewsArticleAccessSource.Free;
                // Access through everything, entitlements or free content shows nothing; any other
                // access source shows METER_STRIP with the meter text and the get-access text.
                if (accessToEverything || entitlements || free) {
                    return new ViewModel(ViewModel.State.NONE, null, null, null, null, null, newsPaywall.getNumberOfRemainingFreeArticles());
                }
                return new ViewModel(ViewModel.State.METER_STRIP, hideMeterStrip ? null : newsPaywall.getRemainingFreeArticlesStateText(), getAccessText, null, null, null, newsPaywall.getNumberOfRemainingFreeArticles());
            } else if (newsArticleAccessState instanceof NewsArticleAccessState.Unknown) {
                return new ViewModel(ViewModel.State.NONE, null, null, null, null, null, newsPaywall.getNumberOfRemainingFreeArticles());
            } else {
                // With NoAccess, a missing overlay file gives NONE, but the overlay file is still
                // passed in the sixth argument.
                if (newsArticleAccessState instanceof NewsArticleAccessState.NoAccess) {
                    AssetPackHtmlFile.PaywallOverlay paywallOverlay = AssetPackHtmlFile.PaywallOverlay.INSTANCE;
                    if (this.paywallHtmlProvider.file(paywallOverlay) != null) {
                        state = ViewModel.State.PAYWALL_OVERLAY;
                    } else {
                        state = ViewModel.State.NONE;
                    }
                    return new ViewModel(state, null, null, null, null, paywallOverlay, newsPaywall.getNumberOfRemainingFreeArticles());
                } else if (!(newsArticleAccessState instanceof NewsArticleAccessState.NeedsPremiumAccess)) {
                    if (newsArticleAccessState instanceof NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay) {
                        return new ViewModel(ViewModel.State.PAYWALL_OVERLAY, null, null, null, null, AssetPackHtmlFile.PaywallOverlay.INSTANCE, newsPaywall.getNumberOfRemainingFreeArticles());
                    }
                    // Any access state type not matched above ends here with an exception, so a
                    // new state type needs its own branch.
                    throw new NoWhenBranchMatchedException();
                } else {
                    // NeedsPremiumAccess always shows the full PAYWALL screen, without meter text
                    // or get-access text.
                    return new ViewModel(ViewModel.State.PAYWALL, null, null, null, AssetPackHtmlFile.PaywallScreen.INSTANCE, null, newsPaywall.getNumberOfRemainingFreeArticles());
                }
            }
        }
        // The full paywall at the end is used only when the config flag is set and the state is
        // MeteredPaywallFull. MeteredPaywallNeedsEntitlements, and MeteredPaywallFull without the
        // flag, take this branch. For example, if the overlay file is missing here, the state
        // becomes PAYWALL and PaywallScreen is passed in both the fourth and fifth arguments.
        if (!newsPaywall.getMeter().getMeterConfig().getShowFullPaywallWhenAllArticlesUsed() || !(newsArticleAccessState instanceof NewsArticleAccessState.MeteredPaywallFull)) {
            AssetPackHtmlFile.PaywallOverlay paywallOverlay2 = AssetPackHtmlFile.PaywallOverlay.INSTANCE;
            if (this.paywallHtmlProvider.file(paywallOverlay2) != null) {
                state = ViewModel.State.PAYWALL_OVERLAY;
            } else {
                state = ViewModel.State.PAYWALL;
            }
            if (!hideMeterStrip) {
                str = newsPaywall.getRemainingFreeArticlesStateText();
            }
            return new ViewModel(state, str, getAccessText, AssetPackHtmlFile.PaywallScreen.INSTANCE, state == ViewModel.State.PAYWALL ? AssetPackHtmlFile.PaywallScreen.INSTANCE : null, paywallOverlay2, newsPaywall.getNumberOfRemainingFreeArticles());
        }
        return new ViewModel(ViewModel.State.PAYWALL, null, null, null, AssetPackHtmlFile.PaywallScreen.INSTANCE, null, newsPaywall.getNumberOfRemainingFreeArticles());
    }

    public final Single<ViewModel> viewModel(NewsArticleFeedArticle article) {
        NewsPaywall newsPaywall = this.paywall;
        if (newsPaywall == null) {
            // With no paywall configured, every article gets NONE with a zero count, and no access
            // state is requested.
            Single<ViewModel> just = Single.just(new ViewModel(ViewModel.State.NONE, null, null, null, null, null, 0));
            return just;
        }
        Single<NewsArticleAccessState> accessState = newsPaywall.accessStateForArticle(article);
        // The paywall is captured in a local variable, so every emitted state is mapped against
        // the same paywall that produced it.
        Single<ViewModel> map = accessState.map(state -> viewModelFromAccessState(state, newsPaywall));
        return map;
    }
}
