/*
 * Tracks whether media audio focus is held and reports each change to one Listener.
 * requestAudioFocus builds an AudioFocusRequest for speech media and attaches the focus-change
 * callback to it; below Android S it also starts listening to call state. abandonAudioFocus undoes
 * both. The hasFocus flag is shared by the request path and both callbacks, so after a focus loss,
 * a ringing call or an off-hook call, the next requestAudioFocus sends a new request.
 */
package fi.selbenix.common.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import fi.selbenix.common.Log;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public final class AudioPlayerFocusManager {
    private final AudioManager audioManager;
    private final TelephonyManager telephonyManager;
    /**
     * Set by a granted request, by AUDIOFOCUS_GAIN and by an idle call state. Cleared by any focus
     * loss, ringing, off-hook and abandonAudioFocus. While it is true, requestAudioFocus returns
     * true without asking AudioManager.
     */
    private boolean hasFocus;

    /**
     * Replaced by each request that gets past the hasFocus check, whether or not it is granted,
     * and nulled by abandonAudioFocus.
     */
    private AudioFocusRequest audioFocusRequest;
    private Listener listener;

    public interface Listener {
        void onDidGetFocus();
        void onDidLoseFocus(LossReason lossReason);
        /**
         * ignoreDucked is true when the system gives focus back and false when focus returns
         * because a call went idle.
         */
        void onDidGainFocus(boolean ignoreDucked);
    }

    public AudioPlayerFocusManager(Context context,
                                   Listener listener) {
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
        Log.debug(() -> AudioPlayerFocusManagerKt.audioFocusToString(focusChange));
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                listener.onDidGainFocus(true);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                listener.onDidLoseFocus(LossReason.FOCUS);
                break;

            // Both transient losses are reported as FOCUS_TRANSIENT. Because the request sets
            // willPauseWhenDucked, the system sends a duckable loss here instead of lowering the
            // volume itself.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                hasFocus = false;
                listener.onDidLoseFocus(LossReason.FOCUS_TRANSIENT);
                break;

            // Transient gain codes leave hasFocus unchanged and do not call the listener.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            default:
                break;
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        @SuppressWarnings("deprecation")
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    hasFocus = false;
                    listener.onDidLoseFocus(LossReason.PHONE_RING);
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    hasFocus = false;
                    listener.onDidLoseFocus(LossReason.PHONE_OFFHOOK);
                    break;

                // The end of a call is reported as a gain with ignoreDucked false, so listeners
                // can tell it apart from a system focus gain.
                case TelephonyManager.CALL_STATE_IDLE:
                    hasFocus = true;
                    listener.onDidGainFocus(false);
                    break;
            }
        }
    };

    public final boolean requestAudioFocus() {
        if (hasFocus) {
            return true;
        }

        AudioFocusRequest.Builder focusRequestBuilder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);

        focusRequestBuilder.setAudioAttributes(attributesBuilder.build())
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(audioFocusChangeListener);

        audioFocusRequest = focusRequestBuilder.build();

        // Any result other than AUDIOFOCUS_REQUEST_GRANTED makes this return false, with hasFocus
        // left false and the listener not called.
        int audioFocus = audioManager.requestAudioFocus(audioFocusRequest);

        boolean canPlayMedia = audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        if (canPlayMedia) {
            hasFocus = true;
            // On Android S and later no call-state listener is registered, so calls affect
            // playback only through focus-change callbacks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            listener.onDidGetFocus();
        }

        return canPlayMedia;
    }


    /**
     * Can be called without a prior grant, because the request is abandoned only if it exists. The
     * Listener is not notified here.
     */
    public final void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }

        audioFocusRequest = null;
        hasFocus = false;
    }

    /**
     * The PHONE_ values come from call-state changes, and the FOCUS values come from AudioManager
     * focus changes.
     */
    public enum LossReason {
        PHONE_RING,
        PHONE_OFFHOOK,
        FOCUS,
        FOCUS_TRANSIENT;

        /**
         * Returns the enum constants as a list.
         */
        public static EnumEntries<LossReason> getEntries() {
            return entries;
        }

        private static final EnumEntries<LossReason> entries = EnumEntriesKt.enumEntries(values());
    }
}
