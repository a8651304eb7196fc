package fi.selbenix.ads;

/** Takes analytics events for upload. */
public interface IAnalyticsLogger {
    void addAnalyticsEvent(Event event);
}
