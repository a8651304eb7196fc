/*
 * Holds an alert definition read by Gson, with the JSON keys nag_type and actionURL mapped onto
 * nagType and actionUrl, and turns the nag type string into an int constant.
 */
package fi.selbenix.maggio.library.io.model;

import com.google.gson.annotations.SerializedName;

import fi.selbenix.common.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlertConfiguration {
    @Retention(RetentionPolicy.SOURCE)
    public @interface NagType { }

    public static final int NAG_TYPE_ALWAYS = 0;
    public static final int NAG_TYPE_ONCE = 1;

    public String identifier;
    public String title;

    @SerializedName("nag_type")
    public String nagType;

    public Button[] buttons;

    @NagType
    public int getNagType() {
        if ("always".equals(nagType)) {
            return NAG_TYPE_ALWAYS;
        } else if ("once".equals(nagType)) {
            return NAG_TYPE_ONCE;
        } else {
            // Any other value, including null or a case variant such as "Once", logs a warning and
            // falls back to once.
            Log.warn("Invalid nag type '" + nagType + "'.");
            return NAG_TYPE_ONCE;
        }
    }

    public static class Button {
        public String title;

        @SerializedName("actionURL")
        public String actionUrl;
    }
}
