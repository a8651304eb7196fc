/*
 * Converts RichieBytes SDK events into analytics Events and passes them to an EventWriter. Feed
 * shown and hidden map to fixed event names. Ad events take their name from the ad kind and carry
 * the card index plus, when present, the ad unit id. Every written event also gets the SDK version
 * attribute.
 */
package fi.selbenix.maggio.library.analytics;

import fi.selbenix.bytes.RichieBytes;
import fi.selbenix.bytes.RichieBytesAdEvent;
import fi.selbenix.bytes.RichieBytesEvent;
import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.EventWriter;

import kotlin.NoWhenBranchMatchedException;

public final class BytesEventWriter {
    public static final int $stable = 8;
    private final EventWriter eventWriter;

    public BytesEventWriter(EventWriter eventWriter) {
        eventWriter.getClass();
        this.eventWriter = eventWriter;
    }

    public final void write(RichieBytesEvent richieBytesEvent) {
        String adEventName;
        richieBytesEvent.getClass();
        Event event;
        // Feed events are matched by equality with their singleton instances; anything else must
        // be an Ad to be written.
        if (richieBytesEvent.equals(RichieBytesEvent.FeedShown.INSTANCE)) {
            event = Event.Companion.create(BytesEventWriterKt.BYTES_FEED_SHOWN);
        } else if (richieBytesEvent.equals(RichieBytesEvent.FeedHidden.INSTANCE)) {
            event = Event.Companion.create(BytesEventWriterKt.BYTES_FEED_HIDDEN);
        } else if (richieBytesEvent instanceof RichieBytesEvent.Ad) {
            RichieBytesEvent.Ad ad = (RichieBytesEvent.Ad) richieBytesEvent;
            RichieBytesAdEvent kind = ad.getKind();
            // Each ad kind maps to exactly one event name; an unlisted kind throws
            // NoWhenBranchMatchedException.
            switch (kind) {
                case STARTED:
                    adEventName = BytesEventWriterKt.BYTES_AD_STARTED;
                    break;
                case COMPLETED:
                    adEventName = BytesEventWriterKt.BYTES_AD_COMPLETED;
                    break;
                case SKIPPED:
                    adEventName = BytesEventWriterKt.BYTES_AD_SKIPPED;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            event = Event.Companion.create(adEventName);
            // The card index is set on every ad event.
            event.setAttribute(BytesEventWriterKt.BYTES_AD_CARD_INDEX, ad.getInfo().getCardIndex());
            String adUnitId = ad.getInfo().getAdUnitId();
            // The ad unit id is optional and is left off the event when null rather than written
            // empty.
            if (adUnitId != null) {
                event.setAttribute(BytesEventWriterKt.BYTES_AD_UNIT_ID, adUnitId);
            }
        } else {
            // Any other event type throws, so a new RichieBytesEvent subtype needs its own branch
            // here.
            throw new NoWhenBranchMatchedException();
        }
        // The SDK version is added last, on the shared path, so feed and ad events all carry it.
        this.eventWriter.write(event.withAttribute(BytesEventWriterKt.BYTES_SDK_VERSION, RichieBytes.INSTANCE.getSdkVersion()));
    }
}
