/*
 * Declares an empty final class with no fields or methods.
 */
package com.callara.displaysdk.coresdkdisplay.vast;

public final class SCSVastNonLinearCreative {
}
