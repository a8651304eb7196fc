package fi.selbenix.maggio.library.n4k;

import unnamed.bg4;
import unnamed.ii4;
import unnamed.leb;
import unnamed.mtc;
import unnamed.tf7;
import unnamed.yf1;

/**
 * A change signal without payload. Sends that are not yet collected collapse into one.
 */
public final class News4000ChangeSignal {

    private final tf7 changes;
    private final bg4 flow;

    public News4000ChangeSignal() {
        // The drop-oldest overflow is what lets uncollected sends collapse into one.
        this.changes = leb.b(0, 1, yf1.DROP_OLDEST, 1);
        this.flow = ii4.a(this.changes);
    }

    public final bg4 getFlow() {
        return this.flow;
    }

    /**
     * Carries no payload; collectors only learn that something changed.
     */
    public final void send() {
        this.changes.c((Object) mtc.a);
    }
}
