/*
 * Holds one package-visible Object instance, which equals only itself because Object compares by
 * identity.
 */
package fi.selbenix.booklibraryui.adapters;

import org.jetbrains.annotations.NotNull;

public final class CompositionListAdapterKt {

    static final @NotNull Object LIVE_AUDIO_NOW_PLAYING_PAYLOAD = new Object();
}
