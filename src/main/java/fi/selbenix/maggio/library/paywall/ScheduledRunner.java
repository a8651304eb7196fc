package fi.selbenix.maggio.library.paywall;

import kotlin.jvm.functions.Function0;

/**
 * Runs a function once, the given number of milliseconds from now.
 */
interface ScheduledRunner {
    void schedule(long millisInTheFuture, Function0 function);
}
