package com.callara.displaysdk.uicomponent.postvideolayout;

/**
 * Enum representing the button type.
 */
public enum SASPostVideoLayoutController$SASPostVideoLayoutControllerListener$ButtonType {

    /**
     * Tells the replay button apart from the call-to-action button.
     */
    REPLAY,
    CALL_TO_ACTION

}
