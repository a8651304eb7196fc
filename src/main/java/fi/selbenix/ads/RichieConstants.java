package fi.selbenix.ads;

class RichieConstants {

    // constants

    /** A string containing the SDK version. */
    static final String SDK_VERSION = "202608005";

    /**
     * Holds only a static constant; instances carry no state.
     */
    public RichieConstants() {}

}
