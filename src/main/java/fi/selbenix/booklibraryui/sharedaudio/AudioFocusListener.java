/*
 * Turns audio focus events into playback actions through three callbacks supplied by the owner:
 * play, a transient pause and a full pause. Focus state is kept as the last loss reason, with null
 * meaning focus is held, and it starts out held. A loss records the reason and pauses, and a later
 * gain clears it and resumes playback if the transient pause asked for that. A loss that arrives
 * while focus is already lost is ignored, and so is a non-granted gain while focus is held.
 */
package fi.selbenix.booklibraryui.sharedaudio;


import fi.selbenix.common.Log;
import fi.selbenix.common.audio.AudioPlayerFocusManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AudioFocusListener implements AudioPlayerFocusManager.Listener {
    private final Function0<Boolean> play;
    /**
     * The argument is a setter for resumeOnFocusRegain that the transient pause may call to decide
     * whether a later focus gain resumes playback.
     */
    private final Function1<Function1<Boolean, Unit>, Unit> transientPause;
    private final Function0<Unit> focusPause;
    private boolean resumeOnFocusRegain;
    private AudioPlayerFocusManager.LossReason focusLossReason;

    // Static entry points used by the shared synthetic lambda classes.
    public static Unit $r8$lambda$OwqTzWiii9keNdhwXIsxdsEGFdA(AudioFocusListener listener, boolean resume) {
        return setResumeOnFocusRegain(listener, resume);
    }

    public static String $r8$lambda$ZuuZLI_aylorQCi4zLOzFDX77Es() {
        return didGetFocusMessage();
    }

    public static String $r8$lambda$wc4smEc_OSBlywHUjCpz1FhRtIE() {
        return alreadyLostFocusMessage();
    }

    public static String $r8$lambda$xXiHH2rZbm3Jx577RHzq8tOkdxA() {
        return alreadyHasFocusMessage();
    }

    public AudioFocusListener(Function0<Boolean> play, Function1<Function1<Boolean, Unit>, Unit> transientPause, Function0<Unit> focusPause) {
        // The getClass calls fail fast with a NullPointerException on a null callback.
        play.getClass();
        transientPause.getClass();
        focusPause.getClass();

        this.play = play;
        this.transientPause = transientPause;
        this.focusPause = focusPause;
    }

    private boolean getHasFocus() {
        return this.focusLossReason == null;
    }

    private static final String alreadyHasFocusMessage() {
        return "Already has focus.";
    }

    private static final String didGetFocusMessage() {
        return "Did get focus";
    }

    private static final String alreadyLostFocusMessage() {
        return "Not handling focus loss when we already don't have focus";
    }

    private static final Unit setResumeOnFocusRegain(AudioFocusListener listener, boolean resumeOnFocusRegain) {
        listener.resumeOnFocusRegain = resumeOnFocusRegain;
        return Unit.INSTANCE;
    }

    @Override
    public void onDidGainFocus(boolean granted) {
        Log.debug(() -> "Focus granted: " + granted);

        // A non-granted gain while focus is held changes nothing; a granted gain, or any gain
        // after a loss, falls through and clears the loss reason.
        if (this.getHasFocus() && !granted) {
            Log.debug(() -> "Already has focus.");
            return;
        }

        this.focusLossReason = null;
        Log.debug(() -> "Will try to resume: " + this.resumeOnFocusRegain);

        if (this.resumeOnFocusRegain) {
            boolean played = this.play.invoke();
            // If play returns false the flag stays true, so the next onDidGainFocus calls play
            // again.
            if (played) {
                this.resumeOnFocusRegain = false;
            }
        }
    }

    @Override
    public void onDidGetFocus() {
        Log.debug(() -> "Did get focus");

        // Unlike onDidGainFocus, this clears the resume flag without trying to play.
        this.resumeOnFocusRegain = false;
        this.focusLossReason = null;
    }

    @Override
    public void onDidLoseFocus(AudioPlayerFocusManager.LossReason reason) {
        reason.getClass();

        Log.debug(() -> String.valueOf(reason));

        if (!this.getHasFocus()) {
            Log.debug(() -> "Not handling focus loss when we already don't have focus");
            return;
        }

        switch (reason) {
            case FOCUS:
                this.resumeOnFocusRegain = false;
                this.focusPause.invoke();
                break;
            case PHONE_RING:
            case PHONE_OFFHOOK:
            case FOCUS_TRANSIENT:
                this.transientPause.invoke((Boolean resume) -> {
                    this.resumeOnFocusRegain = resume;
                    return Unit.INSTANCE;
                });
                break;
            default:
                // Every reason is handled above; the Kotlin when this came from throws here.
                throw new kotlin.NoWhenBranchMatchedException();
        }

        // The reason is recorded last, so focus counts as lost only after the pause callback
        // returns; if that callback throws, focus still counts as held.
        this.focusLossReason = reason;
    }
}
