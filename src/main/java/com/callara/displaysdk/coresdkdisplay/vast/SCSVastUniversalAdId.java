/*
 * Pairs an ad ID registry with its value. Two instances are equal when both fields match, with
 * null fields counting as equal, and equal instances get the same hash, so they behave as set or
 * map keys.
 */
package com.callara.displaysdk.coresdkdisplay.vast;

import java.util.Objects;

public final class SCSVastUniversalAdId {

    public String idRegistry;
    public String idValue;

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;

        if (other == null || getClass() != other.getClass()) return false;

        SCSVastUniversalAdId that = (SCSVastUniversalAdId) other;
        return Objects.equals(idRegistry, that.idRegistry) && Objects.equals(idValue, that.idValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(idRegistry, idValue);
    }

}
