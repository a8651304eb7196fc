package fi.selbenix.maggio.library.n4k;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/**
 * Owns the single "n4k-js" thread the News4000 JavaScript work runs on, started with a
 * larger stack than the default.
 */
public final class News4000Dispatcher {
    /** Stack limit for the JavaScript engine. */
    public static final long JS_STACK_LIMIT = 3145728;

    /* The engine's limit plus one more megabyte for the thread itself. */
    private static final long THREAD_STACK_SIZE = JS_STACK_LIMIT + 1048576;

    /**
     * The one instance; its only state is the static delegate below.
     */
    public static final News4000Dispatcher INSTANCE = new News4000Dispatcher();

    private static final Lazy<ExecutorCoroutineDispatcher> dispatcherDelegate =
        LazyKt.lazy(News4000Dispatcher::initDispatcher);

    private News4000Dispatcher() {}

    /* Called by the delegate's initializer to create the dispatcher. */
    public static ExecutorCoroutineDispatcher initDispatcher() {
        return createDispatcher();
    }

    /* Called by the thread factory to create the dispatcher's thread. */
    public static Thread newThread(Runnable runnable) {
        return createThread(runnable);
    }

    private static final ExecutorCoroutineDispatcher createDispatcher() {
        // A single-thread executor runs the JavaScript work one task at a time, in submission
        // order.
        ExecutorService service = Executors.newSingleThreadExecutor(News4000Dispatcher::newThread);

        return ExecutorsKt.from(service);
    }

    private static final Thread createThread(Runnable runnable) {
        // The stack size is 3145728 + 1048576 = 4194304 bytes (4 MiB). The platform may treat the
        // size only as a hint.
        return new Thread(null, runnable, "n4k-js", THREAD_STACK_SIZE);
    }

    public final CoroutineDispatcher getDispatcher() {
        return dispatcherDelegate.getValue();
    }
}
