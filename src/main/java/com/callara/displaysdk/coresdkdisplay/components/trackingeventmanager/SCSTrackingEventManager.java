package com.callara.displaysdk.coresdkdisplay.components.trackingeventmanager;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager;
import com.callara.displaysdk.coresdkdisplay.util.SCSUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Abstract class to inherit from to fire tracking events.
 * It is supposed to keep track of all tracking events.
 * You can fire tracking events with the method trackEvent(HashMap,HashMap,String).
 */
public abstract class SCSTrackingEventManager {

    // region Initialization

    /**
     * Constructor
     * @param factory The SCSTrackingEventManager factory.
     * @param trackingEventReplacementTable The macros replaced in every tracking event URL.
     */
    public SCSTrackingEventManager(@NonNull final SCSTrackingEventDefaultFactory factory, @NonNull final HashMap<String, String> trackingEventReplacementTable) {
        // The pixel manager is fetched once and used for every event this manager fires.
        pixelManager = SCSPixelManager.getSharedInstance(null);
        // A private copy is made so that removing consumed events does not change the factory's
        // list.
        events = new ArrayList<SCSTrackingEvent>(factory.events);

        // The table is kept by reference, so later changes to it affect URLs built afterwards.
        macros = trackingEventReplacementTable;
    }

    /**
     * Send an HTTP request for a tracking event.
     * @param trackingEvent The tracking event to send.
     * @param renderingAdProperties A hashmap containing dynamic auto-fill macros for the rendering request fired when displaying an ad.
     * @param customAutofillMacros A hashmap containing static auto-fill macros for the rendering request fired when displaying an ad.
     */
    public final synchronized void trackEvent(@NonNull final SCSTrackingEvent trackingEvent, @NonNull final HashMap<String,String> renderingAdProperties, @NonNull final HashMap<String,String> customAutofillMacros) {

        // Events not in the list are skipped. This covers consumable events that have already
        // fired, so each of those fires at most once.
        if (!events.contains(trackingEvent)) {
            return;
        }

        // The URL is filled at firing time, so the macro values are the ones passed in this call.
        String finalURL = finalEventUrl(renderingAdProperties,customAutofillMacros, trackingEvent.getEventUrl());
        pixelManager.callPixel(finalURL);

        // Removal comes after the pixel call, so a consumable event still fires once before being
        // dropped.
        if (trackingEvent.isEventConsumable()) {
            events.remove(trackingEvent);
        }
    }

    // endregion

    @NonNull
    public final ArrayList<SCSTrackingEvent> events;

    @NonNull
    public final SCSPixelManager pixelManager;

    @NonNull
    public final HashMap<String,String> macros;

    @NonNull
    public final String finalEventUrl(@NonNull final HashMap<String,String> renderingAdProperties, @NonNull final HashMap<String,String> customAutofillMacros, @NonNull String currentEventUrl) {

        String finalUrl = currentEventUrl;

        // replace static macro
        finalUrl = SCSUrlUtil.replaceMacroInUrl(finalUrl, macros);
        // The manager's own table is applied before the custom macros.
        finalUrl = SCSUrlUtil.replaceMacroInUrl(finalUrl, customAutofillMacros);

        // process dynamic macro
        if (renderingAdProperties.size() == 0) {
            return finalUrl;
        }

        // Each key must hold exactly one "{" and one "}". A key like "ts={t}&" with value "42"
        // finds "ts=t&" in the URL and turns it into "ts=42&". Keys without braces are ignored.
        // Every occurrence is replaced, and entries are applied in HashMap order, which is
        // unspecified.
        for (Map.Entry<String, String> macroItem : renderingAdProperties.entrySet()) {
            String macro = macroItem.getKey();
            String value = macroItem.getValue();
            String toReplace = macro.replace("{", "").replace("}", "");
            String resultValue = null;

            String[] tokensAccolade = macro.split(Pattern.quote("{"), -1);

            if (tokensAccolade.length == 2) {
                String fixedRegexPart = tokensAccolade[0];
                String vars =  tokensAccolade[tokensAccolade.length - 1];

                String varRegexPart = null;
                String[] tokensAccoladeFermante = vars.split(Pattern.quote("}"), -1);

                if (tokensAccoladeFermante.length == 2) {
                    String varPart = tokensAccoladeFermante[tokensAccoladeFermante.length - 1];
                    varRegexPart = fixedRegexPart + value + varPart;
                }
                resultValue = varRegexPart;
            }

            if (resultValue != null && finalUrl.contains(toReplace)) {
                finalUrl = finalUrl.replace(toReplace,resultValue);
            }
        }

        return finalUrl;
    }

    // region Public

    /**
     * Send an HTTP request for all tracking events of type eventName.
     * @param renderingAdProperties A hashmap containing dynamic auto-fill macros for the rendering request fired when displaying an ad.
     * @param customAutofillMacros A hashmap containing static auto-fill macros for the rendering request fired when displaying an ad.
     * @param eventName The name of the tracking events to send.
     */
    public final synchronized void trackEvent(@NonNull final HashMap<String,String> renderingAdProperties,
                                              @NonNull final HashMap<String, String> customAutofillMacros,
                                              @NonNull final String eventName)
    {
        // Matching events are gathered first, because firing a consumable event removes it from
        // events. Removing it while looping over events directly would break the loop.
        ArrayList<SCSTrackingEvent> eventsToTrack = new ArrayList<>();
        for (SCSTrackingEvent trackingEvent : events) {
            if (trackingEvent.getEventName().equals(eventName)) {
                eventsToTrack.add(trackingEvent);
            }
        }

        if (eventsToTrack.size() == 0) {
            return;
        }

        for (SCSTrackingEvent trackingEvent : eventsToTrack) {
            this.trackEvent(trackingEvent, renderingAdProperties, customAutofillMacros);
        }
    }

    // endregion
}
