/*
 * Runs a callback once after the given delay by posting it to the handler from
 * AndroidVersionUtils.currentLooperHandler(), rejecting a null callback first.
 */
package fi.selbenix.maggio.library.paywall;

import fi.selbenix.common.utils.AndroidVersionUtils;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

final class HandlerRunner implements ScheduledRunner {
    public HandlerRunner() {}

    @Override
    public void schedule(long millisInTheFuture, final Function0 function) {
        Objects.requireNonNull(function, "callback");
        AndroidVersionUtils.currentLooperHandler().postDelayed(() -> function.invoke(), millisInTheFuture);
    }
}
