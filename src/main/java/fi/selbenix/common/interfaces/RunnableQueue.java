/*
 * Takes runnables to run later; postDelayed takes the delay first, in milliseconds.
 */
package fi.selbenix.common.interfaces;

public interface RunnableQueue {
    void post(Runnable runnable);

    void postDelayed(long delayMillis, Runnable runnable);
}
