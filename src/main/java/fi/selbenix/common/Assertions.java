package fi.selbenix.common;

import android.os.Looper;

/**
 * Checks of what the code takes for granted. A failed check is logged with its stack and handed to
 * the assertion callback; the caller then goes on, unless failures are set to be fatal (debug
 * builds), when the check throws its AssertionError.
 */
public final class Assertions {

    private static volatile Runnable sAssertionCallback;
    private static volatile boolean sFatal;

    private Assertions() {
    }

    public static void setFatal(boolean fatal) {
        sFatal = fatal;
    }

    public static void setAssertionCallback(Runnable callback) {
        sAssertionCallback = callback;
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            fail("Assertion failed");
        }
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fail("Expected to run on the main thread, ran on " + Thread.currentThread().getName());
        }
    }

    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fail("Expected to run off the main thread");
        }
    }

    public static void fail(String message) {
        AssertionError error = new AssertionError(message);
        Log.error(message, error);
        Runnable callback = sAssertionCallback;
        if (callback != null) {
            callback.run();
        }
        if (sFatal) {
            throw error;
        }
    }
}
