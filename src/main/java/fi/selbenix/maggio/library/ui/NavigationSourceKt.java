/*
 * Chooses what the top bar shows for a navigation source: a text title or a back button. A title
 * is given only to an article that has a title, or to a named section front that is neither
 * "search" nor a name starting with "http". Every other source gets Back. Titles are upper-cased
 * when the matching title config asks for UPPER case.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.maggio.library.ui.config.ArticleConfig;
import fi.selbenix.maggio.library.ui.config.CaseMode;
import fi.selbenix.maggio.library.ui.config.SectionConfig;
import fi.selbenix.maggio.library.ui.config.TitleConfig;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

public final class NavigationSourceKt {
    public static final TopBarTitleMode titleModeFromNavigationSource(NavigationSource navigationSource, TitleConfig titleConfig) {
        if (navigationSource instanceof NavigationSource.Article) {
            NavigationSource.Article article = (NavigationSource.Article) navigationSource;
            String title = article.getArticleTitle();
            if (title == null) {
                return TopBarTitleMode.Back.INSTANCE;
            }
            ArticleConfig articleConfig = titleConfig != null ? titleConfig.getArticle() : null;
            CaseMode caseMode = articleConfig != null ? articleConfig.getCase() : null;
            // Upper-casing uses Locale.ROOT, so the result does not depend on the device language;
            // a missing config or case leaves the title as it is.
            String upperCase = caseMode == CaseMode.UPPER ? title.toUpperCase(Locale.ROOT) : title;
            return new TopBarTitleMode.Title(upperCase);
        }
        if (navigationSource instanceof NavigationSource.Editions) {
            return TopBarTitleMode.Back.INSTANCE;
        }
        if (navigationSource instanceof NavigationSource.SectionFront) {
            String sectionName = ((NavigationSource.SectionFront) navigationSource).getName();
            if (sectionName == null) {
                return TopBarTitleMode.Back.INSTANCE;
            }
            // Search and web-link sections get a back button instead of a title
            if (sectionName.equals("search") || StringsKt.startsWith(sectionName, "http", false)) {
                return TopBarTitleMode.Back.INSTANCE;
            }
            SectionConfig sectionConfig = titleConfig != null ? titleConfig.getSection() : null;
            CaseMode caseMode = sectionConfig != null ? sectionConfig.getCase() : null;
            // Example: section "sports" with section case UPPER gives Title("SPORTS"). The http
            // check above is case-sensitive, so a name starting with "HTTP" also reaches here and
            // becomes a title.
            String displayName = caseMode == CaseMode.UPPER ? sectionName.toUpperCase(Locale.ROOT) : sectionName;
            return new TopBarTitleMode.Title(displayName);
        }
        if (navigationSource instanceof NavigationSource.PushNotification) {
            return TopBarTitleMode.Back.INSTANCE;
        }
        if (navigationSource instanceof NavigationSource.AppNavigation) {
            return TopBarTitleMode.Back.INSTANCE;
        }
        if (navigationSource instanceof NavigationSource.UniversalLink) {
            return TopBarTitleMode.Back.INSTANCE;
        }
        // Any source subtype not handled above throws, as an exhaustive Kotlin when does.
        if (!(navigationSource instanceof NavigationSource.BackButton)) {
            throw new NoWhenBranchMatchedException();
        }
        return TopBarTitleMode.Back.INSTANCE;
    }
}
