package fi.selbenix.common;

import java.util.concurrent.Executor;

/**
 * Runs tasks on another executor until cancel() is called; a task that has not started by then is
 * skipped.
 */
public final class CancelableExecutor implements Executor {
    private final Executor mExecutor;
    private volatile boolean mIsCanceled;

    public CancelableExecutor(Executor executor) {
        mExecutor = executor;
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(() -> {
            if (!mIsCanceled) {
                command.run();
            }
        });
    }

    public void cancel() {
        mIsCanceled = true;
    }
}
