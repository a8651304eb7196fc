/*
 * Gives one access point to the books config held by Provider's config store. getConfig and
 * getConfigJsonString read the store synchronously and return null while it is not available.
 * getConfigListener instead waits on the store's Single, then maps the store to its
 * CurrentValueObservable through ConfigHolder$$ExternalSyntheticLambda0, applyConfigListener,
 * configListenerOf and storeConfigListener.
 */
package fi.selbenix.booklibraryui;

import fi.selbenix.common.appconfig.BooksConfig;
import fi.selbenix.common.appconfig.ConfigStore;
import fi.selbenix.common.rx.CurrentValueObservable;
import fi.selbenix.rxjava.Single;

import kotlin.jvm.functions.Function1;

public final class ConfigHolder {
    public static final ConfigHolder INSTANCE = new ConfigHolder();

    private ConfigHolder() {
    }

    /**
     * ConfigHolder$$ExternalSyntheticLambda1 calls this when its classId is 0; it invokes the
     * given function on obj and casts the result.
     */
    public static CurrentValueObservable applyConfigListener(ConfigHolder$$ExternalSyntheticLambda0 configListenerFunction, Object obj) {
        return applyConfigListenerFunction(configListenerFunction, obj);
    }

    public static CurrentValueObservable configListenerOf(ConfigStore configStore) {
        return storeConfigListener(configStore);
    }

    /**
     * Reads the store's current value from Provider without waiting, so the result can be null
     * before the store is ready, and both getters below check for that.
     */
    private final ConfigStore<BooksConfig> getConfigStore() {
        return Provider.INSTANCE.getConfigStore().get();
    }

    public final BooksConfig getConfig() {
        ConfigStore<BooksConfig> configStore = getConfigStore();
        if (configStore != null) {
            return configStore.getConfig();
        }
        return null;
    }

    public final String getConfigJsonString() {
        ConfigStore<BooksConfig> configStore = getConfigStore();
        if (configStore != null) {
            return configStore.getConfigJsonString();
        }
        return null;
    }

    /**
     * Waits for the config store's Single, then maps the store to its config listener.
     */
    public final Single<CurrentValueObservable<BooksConfig>> getConfigListener() {
        ConfigHolder$$ExternalSyntheticLambda0 configListenerFunction = new ConfigHolder$$ExternalSyntheticLambda0();
        return Provider.INSTANCE.getConfigStore().getSingle().map(store -> applyConfigListener(configListenerFunction, store));
    }

    private static final CurrentValueObservable<BooksConfig> storeConfigListener(ConfigStore configStore) {
        return configStore.getConfigListener();
    }

    private static final CurrentValueObservable applyConfigListenerFunction(Function1 function1, Object obj) {
        // The unchecked cast throws ClassCastException if the function returns anything other than
        // a CurrentValueObservable.
        return (CurrentValueObservable) function1.invoke(obj);
    }
}
