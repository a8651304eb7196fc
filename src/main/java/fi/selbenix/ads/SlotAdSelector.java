/*
 * Wraps a JavaScript ad selector script in a Java API. The constructor creates an engine, binds a
 * Java bridge object as the script's global "window" (it reads and writes one value in a key-value
 * store), runs the script and keeps adSelector.getInstance() in the global "as". Each other method
 * builds a call on "as", quoting string arguments with JSONObject.quote, and evaluates it. If the
 * engine could not be created or has been released, calls do nothing and getState and getAd return
 * null. Script errors after construction are logged and swallowed, while setup errors close the
 * engine and are rethrown.
 */
package fi.selbenix.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.ReadWriteKeyValueStore;
import fi.selbenix.common.javascript.JavaScriptEngine;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ad selector logic using JavaScript.
 */
public final class SlotAdSelector implements ISlotAdSelector {

    /**
     * Null when the engine could not be created or after release; every method checks it so the
     * object stays usable but inert.
     */
    @Nullable private JavaScriptEngine jsEngine;

    public SlotAdSelector(@NonNull String script, @NonNull ReadWriteKeyValueStore readWriteKeyValueStore) {

        String fullScript = script;

        try {
            // Creation failures surface as Error; they are logged and leave the engine null
            // instead of failing construction, and the setup below is then skipped.
            this.jsEngine = new JavaScriptEngine();
        } catch(Error e) {
            Log.error("Could not create JavaScript engine. Slot ads are effectively disabled.");
            Log.error(e);
            this.jsEngine = null;
        }

        // The script sees this object as "window"; getter and setter share one fixed store key, so
        // a value the script sets is what it later reads.
        final AdSelectorJavaInterface adSelectorJavaInterface = new AdSelectorJavaInterface() {

            @Override
            public String richieGlobalParams(String str) {
                return (String) readWriteKeyValueStore.get("RichieGlobalParams");
            }

            @Override
            public void setRichieGlobalParams(String value, String __placeholder, int days) {
                // The days count is passed to the store unchanged along with the value.
                readWriteKeyValueStore.set("RichieGlobalParams", value, days);
            }
        };

        try {
            // Order matters: "window" must be bound before the script runs so the script can reach
            // it, and the script must define adSelector before getInstance is called.
            if (jsEngine != null) jsEngine.set("window", AdSelectorJavaInterface.class, adSelectorJavaInterface);

            if (jsEngine != null) jsEngine.evaluate(fullScript);
            if (jsEngine != null) jsEngine.evaluate("var as = adSelector.getInstance()");
        } catch (RuntimeException | Error e) {
            // Closes a half-initialised engine before rethrowing, so the caller sees the original
            // exception and no engine is left open.
            release();
            throw e;
        }
    }

    @Override
    public void release() {
        if (jsEngine != null) {
            if (jsEngine != null) jsEngine.close();
            jsEngine = null;
        }
    }

    /**
     * Serializes the ad selector state for persisting.
     */
    public String getState() {
        try {
            // Returns the result of as.getState() cast to String; null when the engine is gone or
            // the script throws.
            return (String) (jsEngine != null ? jsEngine.evaluate("as.getState()") :
                                                null);
        } catch (Exception e) {
            Log.error(e);

            return null;
        }
    }

    /**
     * Restores the ad selector state from a string.
     */
    public void setState(@NonNull String state) {
        try {
            // JSONObject.quote turns the state into a JS string literal, so quotes in it cannot
            // break the call, e.g. ab"c becomes "ab\"c".
            if (jsEngine != null) jsEngine.evaluate("as.setState(" + JSONObject.quote(state) + ")");

        } catch (Exception e) {
            Log.error(e);
        }
    }

    @Nullable public String getAd(@NonNull String slotName) {
        Log.debug(() -> "slot: " + slotName);
        // Example: slot top gives {"slotName":"top"}, passed as an object literal to as.getAd.
        String parameters = "{\"slotName\":" + JSONObject.quote(slotName) + "}";

        try {
            // JSON.stringify makes the engine return text, so the caller gets the ad as a JSON
            // string.
            Object result = jsEngine != null ? jsEngine.evaluate(
                    "JSON.stringify(as.getAd(" + parameters + "))") :
                                               null;
            return result != null ? (String) result : null;
        } catch (Exception e) {
            Log.error(e);

            return null;
        }
    }

    public void adDidDisplay(@NonNull String identifier, @NonNull String slotName) {
        Log.debug(() -> identifier + ", " + slotName);

        try {
            // Reports to the script that this ad was shown in this slot; errors are only logged
            // and never reach the caller.
            if (jsEngine != null)
                jsEngine.evaluate(
                        "as.didShowAdForSlot(" + JSONObject.quote(identifier) + ", " + JSONObject.quote(slotName) + ")");

        } catch (Exception e) {
            Log.error(e);
        }
    }

    public void adDidNotDisplay(@NonNull String identifier, @NonNull String slotName) {
        Log.debug(() -> identifier + ", " + slotName);

        try {
            // Same pattern as adDidDisplay, calling as.didNotShowAdForSlot instead.
            if (jsEngine != null)
                jsEngine.evaluate(
                        "as.didNotShowAdForSlot(" + JSONObject.quote(identifier) + ", " + JSONObject.quote(slotName) + ")");

        } catch (Exception e) {
            Log.error(e);
        }
    }

    public void enableAd(@NonNull String identifier) {
        Log.debug(() -> "Enabling ad: " + identifier);

        try {
            if (jsEngine != null) jsEngine.evaluate("as.enableAd(" + JSONObject.quote(identifier) + ")");

        } catch (Exception e) {
            Log.error(e);
        }
    }

    @Override
    public List<SlotAdInfo> getAdList() {
        try {
            // The script returns the list as a JSON array string; each element needs uuid, id and
            // url strings.
            final Object result = jsEngine != null ? jsEngine.evaluate(
                    "JSON.stringify(as.getAdList())") : null;
            assert result != null;
            final JSONArray jsonArray = new JSONArray((String) result);
            final ArrayList<SlotAdInfo> ads = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject obj = jsonArray.getJSONObject(i);
                // A missing key or a malformed UUID or URL throws, and the whole call then logs
                // and returns null rather than a partial list.
                final SlotAdInfo ad = new SlotAdInfo(UUID.fromString(obj.getString("uuid")), obj
                        .getString("id"), new URL(obj.getString("url")));
                ads.add(ad);
            }

            return ads;
        } catch (Exception e) {
            Log.error(e);

            return null;
        }
    }

    /**
     * Java interface provided to the ad selector JavaScript.
     */
    public interface AdSelectorJavaInterface {

        String richieGlobalParams(String callbacks);

        void setRichieGlobalParams(String value, String callbacks, int maxAge);
    }
}
