/*
 * Counts down a fixed duration on a background Timer thread in 250 ms steps, passing the remaining
 * time to onTickLambda and calling onFinishLambda once it runs out. The first resume call starts
 * the countdown, and a later call made while PAUSED only sets status back to RUNNING, so the task
 * already scheduled carries on. Status is read and written by both callers and the timer thread.
 */
package com.callara.displaysdk.util.timer;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SASCountDownTimer {
    public final long countDownDuration;
    public long timeLeftBeforeFinish;
    @NonNull
    public final Function1<? super Long, Unit> onTickLambda;
    @NonNull
    public final Function0<Unit> onFinishLambda;
    @NonNull
    public final Timer timer;
    @NonNull
    public SASCountDownTimer.Status status;
    private static final long TIMER_TICK_DURATION = 250L;

    public final void resume() {
        Status localStatus = status;

        // After this switch, status is RUNNING, so the NOT_STARTED branch below is skipped and
        // nothing is scheduled twice.
        if (localStatus == Status.PAUSED) {
            status = Status.RUNNING;
            localStatus = status;
        }

        if (localStatus == Status.NOT_STARTED) {
            status = Status.RUNNING;
            timeLeftBeforeFinish = countDownDuration;
            timer.schedule(new TimerTask() {
                public void run() {
                    // While PAUSED the task still fires but skips the decrement, so the remaining
                    // time stays where it was.
                    if (status != Status.PAUSED) {
                        timeLeftBeforeFinish = timeLeftBeforeFinish - TIMER_TICK_DURATION;
                        // With a 1000 ms duration, the ticks report 750, 500 and 250, and the
                        // fourth step reaches 0 and finishes.
                        if (timeLeftBeforeFinish > 0L) {
                            onTickLambda.invoke(timeLeftBeforeFinish);
                        } else {
                            status = Status.ENDED;
                            onFinishLambda.invoke();
                            // Cancelling the Timer stops any further runs of this task.
                            timer.cancel();
                        }
                    }
                }
            }, TIMER_TICK_DURATION, TIMER_TICK_DURATION);
        }
    }

    public SASCountDownTimer(long countDownDuration, @NonNull Function1<? super Long, Unit> onTickLambda, @NonNull Function0<Unit> onFinishLambda) {
        this.countDownDuration = countDownDuration;
        this.onTickLambda = onTickLambda;
        this.onFinishLambda = onFinishLambda;
        status = SASCountDownTimer.Status.NOT_STARTED;
        timer = new Timer();
    }

    public enum Status {
        NOT_STARTED,
        RUNNING,
        PAUSED,
        ENDED,
        CANCELED;

        Status() {
        }
    }
}
