/*
 * Empty holder class that declares no members, constructors or state.
 */
package fi.selbenix.booklibraryui.sharedaudio;

public final class MediaPlayerWrapperKt {
}
