/*
 * Mutable holder of a string, a validity flag that starts false, and a version number.
 */
package com.callara.displaysdk.coresdkdisplay.util.ccpastring;

public final class SCSCcpaString {
    public boolean isValid = false;
    public String ccpaString = null;
    public int version;

}
