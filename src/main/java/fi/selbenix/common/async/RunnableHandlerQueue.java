/*
 * Posts runnables to an Android Handler and also serves as the factory that creates such queues.
 * Only queues returned by the two factory methods have a handler; calling post on one built with
 * the plain constructor throws through ErrorReporter instead of running the runnable.
 */
package fi.selbenix.common.async;

import android.os.Handler;
import android.os.Looper;

import fi.selbenix.common.appconfig.ErrorReporter;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.interfaces.RunnableQueueFactory;
import fi.selbenix.common.utils.AndroidVersionUtils;

public class RunnableHandlerQueue implements RunnableQueue, RunnableQueueFactory {

    /**
     * Stays null on instances created directly, which is the state the post methods reject.
     */
    private Handler mHandler;

    @Override
    public RunnableQueue newMainThreadQueue() {
        // Returns a fresh queue; the factory instance itself is never given a handler.
        RunnableHandlerQueue queue = new RunnableHandlerQueue();
        queue.mHandler = new Handler(Looper.getMainLooper());
        return queue;
    }

    @Override
    public RunnableQueue newQueue() {
        RunnableHandlerQueue queue = new RunnableHandlerQueue();
        queue.mHandler = AndroidVersionUtils.currentLooperHandler();
        return queue;
    }

    @Override
    public void post(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
        else {
            // report throws, so the runnable is neither queued nor run.
            ErrorReporter.report("Use newQueue or newMainThreadQueue to create the queue");
        }
    }

    @Override
    public void postDelayed(long delayMillis, Runnable runnable) {
        if (mHandler != null) {
            // Handler takes the runnable first and the delay second, the reverse of this method's
            // parameter order.
            mHandler.postDelayed(runnable, delayMillis);
        }
        else {
            ErrorReporter.report("Use newQueue or newMainThreadQueue to create the queue");
        }
    }

}
