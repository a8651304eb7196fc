/*
 * Static logger that filters messages against a global threshold and writes them either to
 * standard output or to the Android log. Lower level numbers are more severe, and a message passes
 * when its level is at most Log.level, so the default WARN lets ERROR and WARN through. Every
 * public method funnels into a log overload and then performLog. performLog prefixes the caller's
 * class, method, line and thread from the current stack trace and appends any exception's stack
 * trace. The format and LogMessage overloads check the threshold first, so dropped messages cost
 * no string building.
 */
package fi.selbenix.common;

import io.sentry.android.core.SentryLogcatAdapter;

@SuppressWarnings("WeakerAccess")
public class Log {
    private static final String TAG = "RICHIE";

    /**
     * When true, output goes to System.out prefixed with the level name instead of to the Android
     * log.
     */
    public static boolean useDefaultJavaLogging = false;
    public static int level = Level.WARN;

    public static void error(Throwable exception) {
        log(Level.ERROR, null, exception);
    }

    public static void error(String description, Throwable exception) {
        log(Level.ERROR, description, exception);
    }

    public static void error(String message) {
        log(Level.ERROR, message, null);
    }

    public static void error(LogMessage message) {
        log(Level.ERROR, message);
    }

    public static void warn(Throwable exception) {
        log(Level.WARN, null, exception);
    }

    public static void warn(String description, Throwable exception) {
        log(Level.WARN, description, exception);
    }

    public static void warn(String message) {
        log(Level.WARN, message, null);
    }

    /**
     * A call with only a string picks warn(String), not this varargs form, so plain text is never
     * run through String.format.
     */
    public static void warn(String format, Object... args) {
        if (level <= Level.WARN) {
            log(Level.WARN, String.format(format, args), null);
        }
    }

    public static void warn(LogMessage message) {
        log(Level.WARN, message);
    }

    public static void info(String message) {
        log(Level.INFO, message, null);
    }

    public static void info(String format, Object... args) {
        if (level <= Level.INFO) {
            log(Level.INFO, String.format(format, args), null);
        }
    }

    public static void info(LogMessage message) {
        log(Level.INFO, message);
    }

    public static void debug(String message) {
        log(Level.DEBUG, message, null);
    }

    public static void debug(String format, Object... args) {
        if (isDebug()) {
            log(Level.DEBUG, String.format(format, args), null);
        }
    }

    public static boolean isDebug() {
        return level <= Level.DEBUG;
    }

    public static void debug(Throwable exception) {
        log(Level.DEBUG, null, exception);
    }

    public static void debug(LogMessage message) {
        log(Level.DEBUG, message);
    }

    public static void verbose(String message) {
        log(Level.VERBOSE, message, null);
    }

    public static void verbose(String format, Object... args) {
        if (level <= Level.VERBOSE) {
            log(Level.VERBOSE, String.format(format, args), null);
        }
    }

    public static boolean isVerbose() {
        return level <= Level.VERBOSE;
    }

    public static void verbose(LogMessage message) {
        log(Level.VERBOSE, message);
    }

    public interface LogMessage {
        String message();
    }

    /**
     * Numeric severities; only these five values produce output on the Android path.
     */
    public static class Level {
        public static final int ERROR = 2;
        public static final int WARN = 3;
        public static final int INFO = 4;
        public static final int DEBUG = 5;
        public static final int VERBOSE = 6;
    }

    /**
     * A null message is dropped silently, unlike the string overloads that print "(null)";
     * message() runs only after the threshold check.
     */
    private static void log(int level, LogMessage message) {
        if (message == null) {
            return;
        }

        if (level > Log.level) {
            return;
        }

        performLog(level, message.message(), null, 0);
    }

    public static void log(int level, String description, Throwable exception) {
        // With neither text nor exception the line still appears, reading "(null)".
        if (description == null && exception == null) {
            description = "(null)";
        }

        if (level > Log.level) {
            return;
        }

        performLog(level, description, exception, 0);
    }

    /**
     * callStackDepth adds frames to skip, so a helper wrapping a Log level method can report its
     * own caller; each extra wrapper frame needs one more.
     */
    public static void log(int level, String description, Throwable exception, int callStackDepth) {
        if (description == null && exception == null) {
            description = "(null)";
        }

        if (level > Log.level) {
            return;
        }

        performLog(level, description, exception, callStackDepth);
    }

    private static String getLevelDescription(int level) {
        switch (level) {
        case Level.ERROR: return "ERROR";
        case Level.WARN: return "WARN";
        case Level.INFO: return "INFO";
        case Level.DEBUG: return "DEBUG";
        case Level.VERBOSE: return "VERBOSE";
        default: return "UNKNOWN";
        }
    }

    private static void performLog(int level, String description, Throwable exception, int callStackDepth) {
        /* skip the logging frames to reach the calling code */
        final StackTraceElement callStack[] = Thread.currentThread().getStackTrace();
        // Index 5 lines up with the caller for the usual chain of a level method, then log, then
        // performLog; callStackDepth moves it further up.
        final StackTraceElement sourceInfo = callStack[5+callStackDepth];

        final String className = sourceInfo.getClassName();
        final String methodName = sourceInfo.getMethodName();
        final int sourceLine = sourceInfo.getLineNumber();
        final String threadName = Thread.currentThread().getName();

        StringBuilder logBuilder = new StringBuilder();
        logBuilder
                .append("[")
                .append(className).append(".")
                .append(methodName)
                .append(":")
                .append(sourceLine)
                .append(" (")
                .append(threadName).append(")")
                .append("]");

        if (exception != null) {
            String stackTrace;
            try {
                // If the Android helper throws, the exception's toString is used instead, which
                // carries no stack frames.
                stackTrace = android.util.Log.getStackTraceString(exception);
            }
            catch (RuntimeException exceptionOfException) {
                stackTrace = exception.toString();
            }

            if (description == null) {
                description = stackTrace;
            }
            else {
                // For example, "save failed" with an exception becomes "save failed, " followed by
                // the full stack trace.
                description = description+", "+stackTrace;
            }
        }

        logBuilder
                .append(" ")
                .append(description);

        description = logBuilder.toString();

        if (useDefaultJavaLogging) {
            final String levelDescription = getLevelDescription(level);
            System.out.println(levelDescription+" "+description);
        } else {
            // ERROR and WARN go through Sentry's logcat adapter, the rest straight to
            // android.util.Log; a level outside 2 to 6 prints nothing here, while the stdout path
            // labels it UNKNOWN.
            switch (level) {
            case Level.ERROR:
                SentryLogcatAdapter.e(TAG, description);
                break;
            case Level.WARN:
                SentryLogcatAdapter.w(TAG, description);
                break;
            case Level.INFO:
                android.util.Log.i(TAG, description);
                break;
            case Level.DEBUG:
                android.util.Log.d(TAG, description);
                break;
            case Level.VERBOSE:
                android.util.Log.v(TAG, description);
                break;
            }
        }
    }
}
