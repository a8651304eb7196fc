/*
 * Compile-only stand-in for the optional Bytes module (a short-video feed), which this app is built
 * without: kept off the run-time class path, where Dependencies finds the module missing.
 */
package fi.selbenix.bytes;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RichieBytes {
    public static final RichieBytes INSTANCE = null;

    public native String getSdkVersion();

    public native void initializeIfNeeded(Context context, BytesConfiguration configuration);

    public native void setEventHandler(Function1<RichieBytesEvent, Unit> handler);
}
