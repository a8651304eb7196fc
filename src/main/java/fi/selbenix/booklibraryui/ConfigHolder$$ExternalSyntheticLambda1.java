/*
 * A Function that forwards apply to one of two static helpers, chosen by classId, and passes them
 * the held Function1 and the argument.
 */
package fi.selbenix.booklibraryui;

import fi.selbenix.booklibraryui.playlists.PlaylistStore;
import fi.selbenix.booklibraryui.playlists.PlaylistStore$$ExternalSyntheticLambda1;
import fi.selbenix.rxjava.functions.Function;

import kotlin.jvm.functions.Function1;

public final class ConfigHolder$$ExternalSyntheticLambda1 implements Function {
    public final int classId;
    /**
     * Must match the classId: id 0 casts it to ConfigHolder$$ExternalSyntheticLambda0 and any
     * other id casts it to PlaylistStore$$ExternalSyntheticLambda1, so a mismatched pair throws
     * ClassCastException.
     */
    public final Function1 function;

    public ConfigHolder$$ExternalSyntheticLambda1(Function1 function, int classId) {
        this.classId = classId;
        this.function = function;
    }

    @Override // fi.selbenix.rxjava.functions.Function
    public final Object apply(Object obj) {
        // Id 0 maps for ConfigHolder, any other id for PlaylistStore
        switch (this.classId) {
            case 0:
                return ConfigHolder.applyConfigListener((ConfigHolder$$ExternalSyntheticLambda0) this.function, obj);
            default:
                return PlaylistStore.$r8$lambda$QlQHyt0teM96n1Gzi2610ISvQPQ((PlaylistStore$$ExternalSyntheticLambda1) this.function, obj);
        }
    }
}
