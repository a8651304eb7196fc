/*
 * Adapts a ConfigStore to its config listener as a Function1 by casting the argument and
 * forwarding it to ConfigHolder.configListenerOf.
 */
package fi.selbenix.booklibraryui;

import fi.selbenix.common.appconfig.ConfigStore;

import kotlin.jvm.functions.Function1;

public final class ConfigHolder$$ExternalSyntheticLambda0 implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return ConfigHolder.configListenerOf((ConfigStore) obj);
    }
}
