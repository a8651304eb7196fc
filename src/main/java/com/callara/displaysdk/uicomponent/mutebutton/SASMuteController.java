package com.callara.displaysdk.uicomponent.mutebutton;

/**
 * Interface representing a mute controller contract.
 */
public interface SASMuteController {

}
