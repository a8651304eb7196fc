// Stand-in for the display-ad SDK's VAST constants (no registry serves the SDK), written from its
// callers: the VAST errors that the SDK reports, each with its standard VAST error code (fired in
// the [ERRORCODE] macro of error pixels) and the code logged with it.
package com.callara.displaysdk.coresdkdisplay.vast;

public abstract class SCSVastConstants {

    public enum VastError {
        /** VAST 100: the XML could not be parsed. */
        VAST_XML_PARSING_ERROR(100, "XML parsing error"),
        /** VAST 302: too many wrappers in a row. */
        VAST_WRAPPER_LIMIT_REACHED(302, "Wrapper limit reached"),
        /** VAST 303: a wrapper led to no ad. */
        VAST_WRAPPER_ERROR_NO_AD(303, "No ads VAST response after one or more wrappers"),
        /** VAST 400: general linear (video) error. */
        VAST_LINEAR_ERROR_GENERAL(400, "General linear error"),
        /** VAST 402: the media file could not be fetched in time. */
        VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT(402, "Timeout of media file URI");

        public final int vastErrorCode;
        /** This stand-in has no codes of its own beside the VAST ones. */
        public final int technicalErrorCode;
        public final String description;

        VastError(int vastErrorCode, String description) {
            this.vastErrorCode = vastErrorCode;
            this.technicalErrorCode = vastErrorCode;
            this.description = description;
        }
    }
}
