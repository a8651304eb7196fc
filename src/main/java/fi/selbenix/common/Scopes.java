package fi.selbenix.common;

import unnamed.dl2;
import unnamed.j8b;

/**
 * Holds one main scope created when the class loads; CoroutineContexts takes its main context from
 * here.
 */
public final class Scopes {
    public static final Scopes INSTANCE = new Scopes();
    private static final dl2 main = j8b.b();

    private Scopes() {
    }

    public final dl2 getMain() {
        return main;
    }
}
