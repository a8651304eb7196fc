/*
 * Holds one process-wide main-thread coroutine scope, created with MainScope when the class is
 * first loaded and shared through a static field.
 */
package fi.selbenix.common;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class Scopes {
    public static final Scopes INSTANCE = new Scopes();
    public static final CoroutineScope main = CoroutineScopeKt.MainScope();

    private Scopes() {
    }

    public final CoroutineScope getMain() {
        return main;
    }
}
