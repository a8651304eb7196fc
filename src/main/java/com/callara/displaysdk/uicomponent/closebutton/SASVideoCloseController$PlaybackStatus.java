package com.callara.displaysdk.uicomponent.closebutton;

/**
 * Enum representing possible playback status.
 */
public enum SASVideoCloseController$PlaybackStatus {

    /**
     * Only two states exist; there is no separate value for stopped or ended playback.
     */
    PAUSED,
    PLAYING

}
