package fi.selbenix.maggio.library.event;

import android.content.Context;

import fi.selbenix.common.analytics.LibraryEventLogger;

/**
 * Creates an event logger of a class that the app's resources name: through its (Context)
 * constructor, else its constructor without arguments.
 */
public final class LibraryEventLoggerCreator {
    private LibraryEventLoggerCreator() {
    }

    /** Null when the class is no LibraryEventLogger; a failing constructor throws. */
    public static LibraryEventLogger initializeEventLogger(Context context, Class<?> loggerClass) throws ReflectiveOperationException {
        if (!LibraryEventLogger.class.isAssignableFrom(loggerClass)) {
            return null;
        }
        Object logger;
        try {
            logger = loggerClass.getConstructor(Context.class).newInstance(context);
        } catch (NoSuchMethodException e) {
            logger = loggerClass.getConstructor().newInstance();
        }
        return (LibraryEventLogger) logger;
    }
}
