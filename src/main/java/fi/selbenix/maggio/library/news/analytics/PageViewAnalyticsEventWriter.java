/*
 * Records analytics for article page views, with one page at a time held as pending. Each
 * navigation first flushes the pending "Article: page view" event with its duration in whole
 * seconds. It then writes an "Article: page view started" event, and the new "Article: page view"
 * event becomes pending once the helper has added the publisher parameters asynchronously. The
 * pendingPageViewEvent and pendingPageViewEventStartTime fields are shared by every callback. The
 * start time also identifies the latest navigation, so an event that finishes building late is not
 * stored. Displaying an overlay or closing flushes the pending event without starting a new one.
 */
package fi.selbenix.maggio.library.news.analytics;

import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.extensions.URLKt;
import fi.selbenix.common.rx.SubscribeKt;
import fi.selbenix.maggio.library.event.Gesture;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.news.NewsArticleIdentification;
import fi.selbenix.maggio.library.ui.NavigationSource;
import fi.selbenix.rxjava.Single;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import kotlin.Unit;

public final class PageViewAnalyticsEventWriter implements PageViewEventListener {
    public static final int $stable = 8;
    /**
     * Holds the "page view" event of the current page until the next navigation, overlay or close
     * writes it.
     */
    private Event pendingPageViewEvent;
    /**
     * Holds the System.nanoTime value taken at the latest navigation, and 0 once a pending event
     * has been sent; it is used both to compute the duration and as a token for the latest
     * navigation.
     */
    private long pendingPageViewEventStartTime;

    private final void addEvent(NewsArticleIdentification newsArticleIdentification, NavigationSource navigationSource, Gesture gesture, String section, int paymeterRemainingCount, int paymeterConsumedCount, int freeArticlesForPeriod, boolean paymeterConsumed) {
        // The time is stored before any async work, and the callback below captures it. If a later
        // navigation overwrites the field before this event is ready, the comparison fails and the
        // stale event is dropped.
        long startTime = System.nanoTime();
        this.pendingPageViewEventStartTime = startTime;
        Event create = Event.Companion.create("Article: page view started");
        create = create.withAttribute("Gesture", gesture.getValue());
        // Locale.ROOT keeps the lowercase value the same whatever the device locale is.
        String lowerCase = navigationSource.stringRepresentation().toLowerCase(Locale.ROOT);
        create = create.withAttribute("NavigationSource", lowerCase);
        create = create.withAttribute("Section", section);
        create = create.withAttribute("PaymeterRemainingCount", Integer.valueOf(paymeterRemainingCount));
        create = create.withAttribute("PaymeterConsumedCount", Integer.valueOf(paymeterConsumedCount));
        create = create.withAttribute("FreeArticlesForPeriod", Integer.valueOf(freeArticlesForPeriod));
        create = create.withAttribute("PaymeterConsumed", Boolean.valueOf(paymeterConsumed));
        // Query parameters are added only for universal links with a non-null URL. A malformed URL
        // is logged, and the event is still sent without them.
        if ((navigationSource instanceof NavigationSource.UniversalLink) && ((NavigationSource.UniversalLink) navigationSource).getUrl() != null) {
            try {
                create.setAttribute("universal_link_parameters", URLKt.queryParamMap(new URL(((NavigationSource.UniversalLink) navigationSource).getUrl())));
            } catch (MalformedURLException e) {
                Log.warn("Malformed URL string in universal link " + navigationSource + ".url: " + e);
            }
        }
        if (navigationSource instanceof NavigationSource.PushNotification) {
            create.setAttribute("push_notification", ((NavigationSource.PushNotification) navigationSource).getData());
        }
        // The "started" event is written as soon as the publisher parameters have been added; if
        // that fails, the failure is only logged.
        SubscribeKt.subscribeBy(NewsAnalyticsHelperKt.libraryEventWithArticleParameters(create, newsArticleIdentification.getPublisherId()),
                throwable -> addEvent$lambda$0(newsArticleIdentification, (Throwable) throwable),
                event -> writeEvent((Event) event));
        // This event carries the same attributes as the "started" event, but without the universal
        // link or push notification data.
        Event create2 = Event.Companion.create("Article: page view");
        create2 = create2.withAttribute("Gesture", gesture.getValue());
        String lowerCase2 = navigationSource.stringRepresentation().toLowerCase(Locale.ROOT);
        create2 = create2.withAttribute("NavigationSource", lowerCase2);
        create2 = create2.withAttribute("Section", section);
        create2 = create2.withAttribute("PaymeterRemainingCount", Integer.valueOf(paymeterRemainingCount));
        create2 = create2.withAttribute("PaymeterConsumedCount", Integer.valueOf(paymeterConsumedCount));
        create2 = create2.withAttribute("FreeArticlesForPeriod", Integer.valueOf(freeArticlesForPeriod));
        create2 = create2.withAttribute("PaymeterConsumed", Boolean.valueOf(paymeterConsumed));
        // On success, if no later navigation has happened, this event becomes pending instead of
        // being written. On failure nothing is pending, so no duration is reported for this page.
        SubscribeKt.subscribeBy(NewsAnalyticsHelperKt.libraryEventWithArticleParameters(create2, newsArticleIdentification.getPublisherId()),
                throwable -> addEvent$lambda$1(newsArticleIdentification, (Throwable) throwable),
                event -> this.pendingPageViewEventStartTime == startTime ? onNavigatedToPage$lambda$2(this, (Event) event) : Unit.INSTANCE);
    }

    private static final Unit addEvent$lambda$0(NewsArticleIdentification newsArticleIdentification, Throwable throwable) {
        Log.warn("Failed to create event for " + newsArticleIdentification + ": " + throwable);
        return Unit.INSTANCE;
    }

    private static final Unit writeEvent(Event event) {
        LibraryAnalytics.INSTANCE.write(event);
        return Unit.INSTANCE;
    }

    private static final Unit addEvent$lambda$1(NewsArticleIdentification newsArticleIdentification, Throwable throwable) {
        Log.warn("Failed to create event for " + newsArticleIdentification + ": " + throwable);
        return Unit.INSTANCE;
    }

    /**
     * Nothing is sent unless both an event and a start time are present. The duration is elapsed
     * nanoseconds divided by 1,000,000,000 with integer division, e.g. 2,700,000,000 ns gives 2
     * and anything under one second gives 0. Both fields are reset afterwards, so a second call
     * does nothing.
     */
    private final void sendPendingEvent() {
        Event event = this.pendingPageViewEvent;
        if (event == null || this.pendingPageViewEventStartTime == 0) {
            return;
        }
        event = event.withAttribute("PageViewDuration", Long.valueOf((System.nanoTime() - this.pendingPageViewEventStartTime) / 1000000000));
        LibraryAnalytics.INSTANCE.write(event);
        this.pendingPageViewEvent = null;
        this.pendingPageViewEventStartTime = 0L;
    }

    /**
     * The first pending event is kept. A second one that arrives before a flush is logged as an
     * error and discarded.
     */
    private static final Unit onNavigatedToPage$lambda$2(PageViewAnalyticsEventWriter pageViewAnalyticsEventWriter, Event event) {
        if (pageViewAnalyticsEventWriter.pendingPageViewEvent != null) {
            Log.error("Have an existing pending page view event " + pageViewAnalyticsEventWriter.pendingPageViewEvent + ", not storing a new one");
        } else {
            pageViewAnalyticsEventWriter.pendingPageViewEvent = event;
        }
        return Unit.INSTANCE;
    }

    @Override // fi.selbenix.maggio.library.news.analytics.PageViewEventListener
    public void onClose() {
        sendPendingEvent();
    }

    @Override // fi.selbenix.maggio.library.news.analytics.PageViewEventListener
    public void onNavigatedToPage(NewsArticleIdentification newsArticleIdentification, NavigationSource navigationSource, Gesture gesture, String section, int paymeterRemainingCount, int paymeterConsumedCount, int freeArticlesForPeriod, boolean paymeterConsumed) {
        // The flush must come first so the previous page's duration ends at this navigation,
        // before addEvent overwrites the start time.
        sendPendingEvent();
        addEvent(newsArticleIdentification, navigationSource, gesture, section, paymeterRemainingCount, paymeterConsumedCount, freeArticlesForPeriod, paymeterConsumed);
    }

    @Override // fi.selbenix.maggio.library.news.analytics.PageViewEventListener
    public void onNavigatedToPageWithOverlay(NewsArticleIdentification newsArticleIdentification) {
        // The overlay display event is written directly and nothing new becomes pending, so no
        // duration is reported for an overlay page.
        sendPendingEvent();
        Single<Event> libraryEventWithArticleParameters = NewsAnalyticsHelperKt.libraryEventWithArticleParameters(Event.Companion.create("Paymeter overlay: Display"), newsArticleIdentification.getPublisherId());
        LibraryAnalytics.INSTANCE.write(libraryEventWithArticleParameters);
    }
}
