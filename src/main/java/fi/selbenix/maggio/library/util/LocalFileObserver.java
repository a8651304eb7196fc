/*
 * Waits for a file to appear at filePath, then runs a completion callback once. Polling starts in
 * the constructor, and the first check runs on the constructor's thread. Later checks run on the
 * scheduled executor, and the callback runs on callbackExecutor.
 */
package fi.selbenix.maggio.library.util;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class LocalFileObserver {
    public static final int $stable = 8;
    private final Executor callbackExecutor;
    private final Function0<Unit> completion;
    private final ScheduledExecutorService executor;
    private final String filePath;

    public LocalFileObserver(@NotNull String filePath, @NotNull ScheduledExecutorService executor, @NotNull Executor callbackExecutor, @NotNull Function0<Unit> completion) {
        this.filePath = filePath;
        this.executor = executor;
        this.callbackExecutor = callbackExecutor;
        this.completion = completion;
        checkFile();
    }

    // Polls every 100 ms until the file exists, then runs the completion on the callback executor
    private final void checkFile() {
        // Each check creates a new File. Handing off the completion returns without scheduling
        // another check, which ends the polling.
        if (new File(this.filePath).exists()) {
            this.callbackExecutor.execute(new Runnable() {
                public final void run() {
                    LocalFileObserver.this.completion.invoke();
                }
            });
            return;
        }
        // While the file is missing, the check keeps rescheduling itself with no limit on the
        // number of attempts.
        this.executor.schedule(new Runnable() {
            public final void run() {
                LocalFileObserver.this.checkFile();
            }
        }, 100, TimeUnit.MILLISECONDS);
    }
}
