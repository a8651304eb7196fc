/*
 * Wraps BytesEventWriter.write as a Kotlin one-argument function so that it can serve as an event
 * handler. The generic invoke casts its argument to RichieBytesEvent, passes it to the bound
 * writer and returns Unit.
 */
package fi.selbenix.maggio.library.integrations;

import fi.selbenix.bytes.RichieBytesEvent;
import fi.selbenix.maggio.library.analytics.BytesEventWriter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;

/* Function reference to BytesEventWriter.write. */
final class BytesEventHandler extends FunctionReference implements Function1 {
    BytesEventHandler(BytesEventWriter bytesEventWriter) {
        // Arity 1 and the bound receiver is the writer; the name and JVM signature describe the
        // referenced write method.
        super(1, bytesEventWriter, BytesEventWriter.class, "write", "write(Lfi/selbenix/bytes/RichieBytesEvent;)V", 0);
    }

    @Override
    public Object invoke(Object event) {
        invoke((RichieBytesEvent) event);
        return Unit.INSTANCE;
    }

    public final void invoke(RichieBytesEvent richieBytesEvent) {
        ((BytesEventWriter) this.receiver).write(richieBytesEvent);
    }
}
