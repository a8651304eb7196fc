/*
 * Builds two hash sets of video event names when the class loads, one from the consumable events
 * and one from the non-consumable events, so a name's category can be checked with a lookup.
 */
package com.callara.displaysdk.vast;

import androidx.annotation.NonNull;

import com.callara.displaysdk.coresdkdisplay.util.SCSConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class Constants {
    @NonNull
    public static final HashSet consumableEventSet;
    @NonNull
    public static final HashSet nonConsumableEventSet;

    static {
        Iterable<SCSConstants.VideoEvent> consumableEvents = SCSConstants.VideoEvent.CONSUMABLE_EVENTS;
        // The list is presized to the source's size when it is a collection, or to 10 otherwise.
        ArrayList<Object> _consumableEvents = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(consumableEvents, 10));
        for (SCSConstants.VideoEvent obj : consumableEvents) {
            _consumableEvents.add(obj.eventName);
        }
        // Converting to a HashSet drops duplicate names.
        consumableEventSet = CollectionsKt.toHashSet((List)_consumableEvents);

        Iterable<SCSConstants.VideoEvent> nonConsumableEvents = SCSConstants.VideoEvent.NON_CONSUMABLE_EVENTS;
        ArrayList<Object> _nonConsumableEvents = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(nonConsumableEvents, 10));
        for (SCSConstants.VideoEvent obj : nonConsumableEvents) {
            _nonConsumableEvents.add(obj.eventName);
        }
        nonConsumableEventSet = CollectionsKt.toHashSet((List)_nonConsumableEvents);
    }
}
