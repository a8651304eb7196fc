package fi.selbenix.common.utils;

/**
 * Where RichieErrorReporting sends its reports, set by the app through configure.
 */
public interface ErrorReporting {
    void sendErrorReport(Throwable error, String key, Object value);

    void sendErrorReport(Throwable error);

    void sendErrorReport(String message, String key, Object value);

    void sendErrorReport(String message);

    void addBreadcrumb(String message);
}
