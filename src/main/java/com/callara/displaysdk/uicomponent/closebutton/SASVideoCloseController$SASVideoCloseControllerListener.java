package com.callara.displaysdk.uicomponent.closebutton;

public interface SASVideoCloseController$SASVideoCloseControllerListener {

    /**
     * Called when the close controller asks for the ad to be closed.
     */
    void onCloseRequested();

}
