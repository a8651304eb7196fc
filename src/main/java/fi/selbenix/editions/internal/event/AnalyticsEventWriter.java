/*
 * Turns reader callbacks into analytics events and passes them to an EventWriter. Most callbacks
 * write one event at once, tagged with product and issue details when AnalyticsInfo is given. When
 * duration tracking is on, page and spread navigation events are held back with a start timestamp
 * instead. The next navigation, logPendingEvents or activity destruction then adds the elapsed
 * whole seconds as PageViewDuration and writes them. The pending slots are mutable fields with no
 * synchronization.
 */
package fi.selbenix.editions.internal.event;

import android.app.Activity;

import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.EventWriter;
import fi.selbenix.editions.reader.AnalyticsListener;

import java.util.Date;

/**
 @value mPending[XXXX]Event holds a page view event until the page or spread changes, so that
 PageViewDuration can be set.
 When a new action occurs, PageViewDuration is calculated and the event is written with it.
 */
public class AnalyticsEventWriter implements AnalyticsListener {
 /**
  * Attribute key under which a pending event carries its start time in epoch milliseconds. It is
  * removed before the event is written.
  */
 private static final String KEY_START_TIME = "start_time";

 private final EventWriter mEventWriter;
 /**
  * Set in the constructor. When true, page and spread views wait until a duration can be attached;
  * when false, they are written immediately.
  */
 private boolean mPageViewIncludesDuration;
 /**
  * Single page view waiting for its duration. It is null when nothing is pending or after it has
  * been sent.
  */
 private Event mPendingPageViewEvent;
 /**
  * Only the left spread event carries the start time. The right one is sent with the duration
  * measured from the left.
  */
 private Event mPendingSpreadLeftEvent;
 private Event mPendingSpreadRightEvent;

 public AnalyticsEventWriter(boolean pageViewIncludesDuration, EventWriter eventWriter) {
  mPageViewIncludesDuration = pageViewIncludesDuration;
  mEventWriter = eventWriter;
 }

 private Event eventWithIssueInfo(String eventName, AnalyticsInfo analyticsInfo) {
  return eventWithIssueInfo(eventName, null, analyticsInfo);
 }

 /**
  * This replaces any page event still pending, so the navigation handlers flush the old one before
  * calling it.
  */
 private void addPageViewEvent(Event pendingPageViewEvent, Date currentTime) {
  mPendingPageViewEvent = pendingPageViewEvent.withAttribute(KEY_START_TIME, currentTime.getTime());
 }

 /**
  * Both slots must be non-null for a spread to count as pending, because sendPendingPageViewEvent
  * checks the pair.
  */
 private void addSpreadViewEvents(Event leftSpreadEvent, Event rightSpreadEvent, Date currentTime) {
  mPendingSpreadLeftEvent = leftSpreadEvent.withAttribute(KEY_START_TIME, currentTime.getTime());
  mPendingSpreadRightEvent = rightSpreadEvent;
 }

 /**
  * A null analyticsInfo gives an event with only its name and activity and no issue attributes.
  */
 private Event eventWithIssueInfo(String eventName, Activity activity, AnalyticsInfo analyticsInfo) {
  Event event =  Event.create(eventName, activity);
  if (analyticsInfo != null) {
   event = event.withAttribute("ProductName", analyticsInfo.getProductName())
    .withAttribute("IssueName", analyticsInfo.getIssueTitle())
    .withAttribute("ProductTag", analyticsInfo.getProductTag())
    .withAttribute("IssueGuid", analyticsInfo.getIssueID());
  }
  return event;
 }

 private void sendPendingPageViewEvent(Date currentTime) {
  // A spread shows two pages at once, so its pending events are sent as a pair.
  if (null != mPendingSpreadLeftEvent && null != mPendingSpreadRightEvent) {
   // When a spread is pending, the page slot is not looked at in this call.
   sendPendingSpreadViewEvent(currentTime);
   return;
  }

  // Nothing to do if we have no page view event or if that event is missing a timestamp
  if ((null == mPendingPageViewEvent) ||
   (null == mPendingPageViewEvent.getAttributes()) ||
   !mPendingPageViewEvent.getAttributes().containsKey(KEY_START_TIME)) {
   return;
  }

  // The value is cast straight to long, which relies on the attribute having been stored from
  // getTime().
  long startTime = (long) mPendingPageViewEvent.getAttributes().get(KEY_START_TIME);
  // Example: a start of 10,000 ms and a current time of 13,750 ms give 3,750 / 1000 = 3 seconds.
  // Integer division truncates, so a view shorter than one second reports 0.
  long pageDuration = (currentTime.getTime() - startTime) / 1000;

  // A negative value means the current time is earlier than the start. In that case nothing is
  // written and the pending event is left in its slot.
  if (pageDuration < 0) {
   Log.warn("Invalid duration: " + pageDuration);
   return;
  }

  // Only send duration if we have a sensible value
  mPendingPageViewEvent.getAttributes().remove(KEY_START_TIME);
  mEventWriter.write(mPendingPageViewEvent.withAttribute("PageViewDuration", pageDuration));
  // Clearing the slot stops a later flush from sending the same view twice.
  mPendingPageViewEvent = null;
 }

 private void sendPendingSpreadViewEvent(Date currentTime) {
  // This works as sendPendingPageViewEvent but attributes are handled by pairs
  if ((null == mPendingSpreadLeftEvent) ||
   (null == mPendingSpreadRightEvent) ||
   (null == mPendingSpreadLeftEvent.getAttributes()) ||
   !mPendingSpreadLeftEvent.getAttributes().containsKey(KEY_START_TIME)) {
   return;
  }

  // Both sides of the spread get the same duration, taken from the left event's start.
  long startTime = (long) mPendingSpreadLeftEvent.getAttributes().get(KEY_START_TIME);
  long spreadDuration = (currentTime.getTime() - startTime) / 1000;

  if (spreadDuration < 0) {
   Log.warn("Invalid spread duration: " + spreadDuration);
   return;
  }

  // only send duration if we have a sensible value
  mPendingSpreadLeftEvent.getAttributes().remove(KEY_START_TIME);
  mEventWriter.write(mPendingSpreadLeftEvent.withAttribute("PageViewDuration", spreadDuration));
  mEventWriter.write(mPendingSpreadRightEvent.withAttribute("PageViewDuration", spreadDuration));

  // Both slots are cleared together, so a half-filled pair is never left behind after a send.
  mPendingSpreadLeftEvent = null;
  mPendingSpreadRightEvent = null;
 }


 ///////////////////////////// public method //////////////////////////////////
 public void logPendingEvents() {
  // Flushes any pending page or spread view using the current time. If the computed duration is
  // negative, the view stays pending.
  sendPendingPageViewEvent(new Date());
 }


 ///////////////////////////////// AnalyticsListener interface //////////////////////////////////
 @Override
 public void onClosedTOC(AnalyticsInfo analyticsInfo, String orientation) {
  mEventWriter.write(eventWithIssueInfo("Did close TOC list", analyticsInfo)
          .withAttribute("Orientation", orientation));
 }

 @Override
 public void onDidReadSpread(AnalyticsInfo analyticsInfo, String heatmap) {
  mEventWriter.write(eventWithIssueInfo("Did read spread", analyticsInfo)
          .withAttribute("Heatmap", heatmap));
 }

 @Override
 public void onDidStartFillingCrossword(AnalyticsInfo analyticsInfo,
                                        int pageIndex,
                                        int pageNumberInArticle,
                                        String pageTitle,
                                        String pageCategory,
                                        String pageAnalyticsID,
                                        String orientation) {
  // Page numbers are sent one-based as strings, so pageIndex 0 is written as "1".
  Event event = eventWithIssueInfo("Did start filling crossword", analyticsInfo)
          .withAttribute("Orientation", orientation)
          .withAttribute("IssuePageNumber", Integer.toString(pageIndex + 1))
          .withAttribute("IssueContentPageNumber", Integer.toString(pageNumberInArticle + 1))
          .withAttribute("IssuePageTitle", pageTitle)
          .withAttribute("IssuePageCategory", pageCategory)
          .withAttribute("PageAnalyticsID", pageAnalyticsID);

  mEventWriter.write(event);
 }

 @Override
 public void onDidStartReading(AnalyticsInfo analyticsInfo) {
  // Without issue info no "Opened issue" event is written at all. Handlers such as onClosedTOC
  // write a bare event instead.
  if (analyticsInfo == null) {
   Log.debug("AnalyticsInfo is missing.");
   return;
  }

  mEventWriter.write(eventWithIssueInfo("Opened issue", analyticsInfo));
 }

 @Override
 public void onIssueReadingActivityDestroy(AnalyticsInfo analyticsInfo) {
  // Send the last pending page view before the reading activity goes away
  Date currentTime = new Date();
  sendPendingPageViewEvent(currentTime);

  // The flush comes first, so the last page view is written before the destroy event.
  mEventWriter.write(eventWithIssueInfo("Did destroy reading activity", analyticsInfo));
 }

 @Override
 public void onLinkClicked(AnalyticsInfo analyticsInfo, String pageGuid, String url) {
  // A missing AnalyticsInfo drops the link event entirely instead of sending it untagged.
  if (analyticsInfo == null) {
   Log.debug("AnalyticsInfo is missing.");
   return;
  }

  mEventWriter.write(eventWithIssueInfo("Page did open link", analyticsInfo)
          .withAttribute("IssuePageGuid", pageGuid)
          .withAttribute("URL", url));
 }

 @Override
 public void onNavigatedToPage(Activity activity,
                               AnalyticsInfo analyticsInfo,
                               final int pageIndex,
                               final int pageNumberInArticle,
                               final int totalPageCount,
                               String pageGuid,
                               String pageTitle,
                               String pageCategory,
                               String pageAnalyticsID,
                               String gesture,
                               String orientation) {
  Log.verbose("Page number: " + pageIndex);

  // The navigation and spread handlers are the only ones that pass an activity into the event.
  Event event = eventWithIssueInfo("Did navigate to page", activity, analyticsInfo)
          .withAttribute("Gesture", gesture)
          .withAttribute("Orientation", orientation)
          .withAttribute("IssuePageNumber", Integer.toString(pageIndex + 1))
          .withAttribute("IssueContentPageNumber", Integer.toString(pageNumberInArticle + 1))
          .withAttribute("IssuePageCount", Integer.toString(totalPageCount))
          .withAttribute("IssuePageGuid", pageGuid)
          .withAttribute("IssuePageTitle", pageTitle)
          .withAttribute("IssuePageCategory", pageCategory)
          .withAttribute("PageAnalyticsID", pageAnalyticsID);

  // The flush and the new pending event use separate Date readings, so the new start can be a few
  // milliseconds later than the time that closed the previous view.
  if (mPageViewIncludesDuration) {

   Date currentTime = new Date();

   // Page got out of view, so we send page view event with PageViewDuration since this page was in view
   sendPendingPageViewEvent(currentTime);

   // And then we mark current as "to be sent once this page goes out of view"
   addPageViewEvent(event, new Date());
  } else {
   mEventWriter.write(event);
  }
 }

 @Override
 public void onNavigatedToSpread(Activity activity,
                                 AnalyticsListener.AnalyticsInfo analyticsInfo,
                                 int leftIndex,
                                 int leftContentIndex,
                                 int rightIndex,
                                 int rightContentIndex,
                                 int totalPageCount,
                                 String leftPageGuid,
                                 String leftPageTitle,
                                 String leftPageCategory,
                                 String leftPageAnalyticsID,
                                 String rightPageGuid,
                                 String rightPageTitle,
                                 String rightPageCategory,
                                 String rightPageAnalyticsID,
                                 String gesture,
                                 String orientation) {
  Log.verbose("Spread left page: " + leftIndex + ", right page: " + rightIndex);

  // The two events share gesture, orientation and page count and differ only in their per-page
  // fields.
  Event leftEvent = eventWithIssueInfo("Did navigate to page", activity, analyticsInfo)
          .withAttribute("Gesture", gesture)
          .withAttribute("Orientation", orientation)
          .withAttribute("IssuePageNumber", Integer.toString(leftIndex + 1))
          .withAttribute("IssueContentPageNumber", Integer.toString(leftContentIndex + 1))
          .withAttribute("IssuePageCount", Integer.toString(totalPageCount))
          .withAttribute("IssuePageGuid", leftPageGuid)
          .withAttribute("IssuePageTitle", leftPageTitle)
          .withAttribute("IssuePageCategory", leftPageCategory)
          .withAttribute("PageAnalyticsID", leftPageAnalyticsID);
  Event rightEvent = eventWithIssueInfo("Did navigate to page", activity, analyticsInfo)
          .withAttribute("Gesture", gesture)
          .withAttribute("Orientation", orientation)
          .withAttribute("IssuePageNumber", Integer.toString(rightIndex + 1))
          .withAttribute("IssueContentPageNumber", Integer.toString(rightContentIndex + 1))
          .withAttribute("IssuePageCount", Integer.toString(totalPageCount))
          .withAttribute("IssuePageGuid", rightPageGuid)
          .withAttribute("IssuePageTitle", rightPageTitle)
          .withAttribute("IssuePageCategory", rightPageCategory)
          .withAttribute("PageAnalyticsID", rightPageAnalyticsID);

  // Navigating to a spread first flushes whatever is pending, whether that is a single page or an
  // earlier spread.
  if (mPageViewIncludesDuration) {

   Date currentTime = new Date();

   // Page got out of view, so we send page view event with PageViewDuration since this page was in view
   sendPendingPageViewEvent(currentTime);

   // And then we mark current as "to be sent once this page goes out of view"
   addSpreadViewEvents(leftEvent, rightEvent, new Date());
  } else {
   // Without duration tracking the left event is always written before the right one.
   mEventWriter.write(leftEvent);
   mEventWriter.write(rightEvent);
  }
 }

 @Override
 public void onNavigatedToThumbnailGrid(AnalyticsInfo analyticsInfo, String gesture, String orientation) {
  Log.verbose("");

  mEventWriter.write(eventWithIssueInfo("Did navigate to page grid view", analyticsInfo)
          .withAttribute("Gesture", gesture)
          .withAttribute("Orientation", orientation));
 }

 @Override
 public void onOpenedTOC(AnalyticsInfo analyticsInfo, String orientation) {
  mEventWriter.write(eventWithIssueInfo("Did open TOC list", analyticsInfo)
          .withAttribute("Orientation", orientation));
 }

 @Override
 public void onRotated(AnalyticsInfo analyticsInfo, String orientation) {
  mEventWriter.write(eventWithIssueInfo("Did rotate to orientation", analyticsInfo)
          .withAttribute("Orientation", orientation));
 }
}
