package fi.selbenix.common.interfaces;

public interface RunnableQueueFactory {
    /**
     * A queue whose runnables run on the main thread.
     */
    RunnableQueue newMainThreadQueue();

    /**
     * A queue whose runnables run on the calling thread's looper.
     */
    RunnableQueue newQueue();
}
