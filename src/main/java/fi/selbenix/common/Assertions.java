package fi.selbenix.common;

import android.os.Looper;

/**
 * Checks of what the code takes for granted. A failed check is logged with its stack and handed to
 * the assertion callback; the caller then goes on.
 */
public final class Assertions {

    private static volatile Runnable sAssertionCallback;

    private Assertions() {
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
        Log.error(message, new AssertionError(message));
        Runnable callback = sAssertionCallback;
        if (callback != null) {
            callback.run();
        }
    }
}
