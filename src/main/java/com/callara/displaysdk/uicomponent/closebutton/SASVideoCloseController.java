package com.callara.displaysdk.uicomponent.closebutton;

/**
 * The video close controller's types, joined from their pieces.
 */
public interface SASVideoCloseController {

    /**
     * Enum representing possible playback status.
     */
    enum PlaybackStatus {

        /**
         * Only two states exist; there is no separate value for stopped or ended playback.
         */
        PAUSED,
        PLAYING

    }

    interface SASVideoCloseControllerListener {

        /**
         * Called when the close controller asks for the ad to be closed.
         */
        void onCloseRequested();

    }
}
