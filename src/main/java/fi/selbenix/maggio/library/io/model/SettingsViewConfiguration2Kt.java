/*
 * Static helpers for deserializing SettingsViewConfiguration2: one flattens a JSON element into a
 * string, one maps a button type name to its singleton object, and one reads an optional
 * "user_state" entry through the Gson context. None of them throws for unknown or absent data;
 * they return null instead.
 */
package fi.selbenix.maggio.library.io.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class SettingsViewConfiguration2Kt {
    /**
     * The element itself must be non-null, since a missing key arrives as Java null and would
     * throw here. JSON null gives null, and a primitive gives its text, e.g. 12 becomes "12". An
     * object or array gives its serialized JSON.
     */
    static final String jsonElementToString(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        } else {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
    }

    /**
     * Exact, case-sensitive match against eleven names, each returning its singleton INSTANCE;
     * null input or any other name, e.g. "Legal_Notices", gives null.
     */
    static final SettingsViewConfiguration2.ButtonType simpleButtonTypeOrNull(String buttonType) {
        if (buttonType != null) {
            switch (buttonType) {
                case "show_dev_screen":
                    return SettingsViewConfiguration2.ButtonType.ShowDevScreen.INSTANCE;
                case "legal_notices":
                    return SettingsViewConfiguration2.ButtonType.LegalNotices.INSTANCE;
                case "view_subscriptions":
                    return SettingsViewConfiguration2.ButtonType.ViewSubscriptions.INSTANCE;
                case "send_debug_info":
                    return SettingsViewConfiguration2.ButtonType.SendDebugInfo.INSTANCE;
                case "news_cache_delete":
                    return SettingsViewConfiguration2.ButtonType.NewsCacheDelete.INSTANCE;
                case "show_debug_info":
                    return SettingsViewConfiguration2.ButtonType.ShowDebugInfo.INSTANCE;
                case "background_permission":
                    return SettingsViewConfiguration2.ButtonType.BackgroundPermission.INSTANCE;
                case "privacy_consent":
                    return SettingsViewConfiguration2.ButtonType.PrivacyConsent.INSTANCE;
                case "news_cache_download":
                    return SettingsViewConfiguration2.ButtonType.NewsCacheDownload.INSTANCE;
                case "notifications":
                    return SettingsViewConfiguration2.ButtonType.Notifications.INSTANCE;
                case "restore_purchases":
                    return SettingsViewConfiguration2.ButtonType.RestorePurchases.INSTANCE;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * A missing key and an explicit JSON null both give null; only a real value is handed to the
     * context for deserialization.
     */
    static final SettingsViewConfiguration2.UserState userState(JsonObject jsonObject, JsonDeserializationContext context) {
        JsonElement userStateElement = jsonObject.get("user_state");
        if (userStateElement != null) {
            JsonElement nonNullElement = userStateElement.isJsonNull() ? null : userStateElement;
            if (nonNullElement != null) {
                return (SettingsViewConfiguration2.UserState) context.deserialize(nonNullElement, SettingsViewConfiguration2.UserState.class);
            }
        }

        return null;
    }
}
