package com.callara.displaysdk.uicomponent.postvideolayout;

/**
 * Listener of the post video layout controller.
 */
public interface SASPostVideoLayoutController$SASPostVideoLayoutControllerListener {
}
