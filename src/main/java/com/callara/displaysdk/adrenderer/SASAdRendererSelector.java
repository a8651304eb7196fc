package com.callara.displaysdk.adrenderer;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface SASAdRendererSelector {
}
