package fi.selbenix.maggio.library.n4k;

/**
 * Writes BlueConic profile values.
 */
public interface News4000BlueConic {

    /**
     * Sets the profile value stored under the given label.
     */
    void setProfileValue(String label, String profileValue);
}
