package fi.selbenix.booklibraryui;

import fi.selbenix.common.appconfig.BooksConfig;
import fi.selbenix.common.appconfig.ConfigStore;
import fi.selbenix.common.rx.CurrentValueObservable;
import fi.selbenix.rxjava.Single;

import kotlin.jvm.functions.Function1;

/**
 * Process-wide singleton. Every read goes through the Provider's config store, so results change
 * once that store is set.
 */
public final class ConfigHolder {
    public static final ConfigHolder INSTANCE = new ConfigHolder();

    private ConfigHolder() {
    }

    public static CurrentValueObservable applyConfigListener(ConfigHolder$$ExternalSyntheticLambda0 configListenerFunction, Object obj) {
        return getConfigListener$lambda$1(configListenerFunction, obj);
    }

    public static CurrentValueObservable configListenerOf(ConfigStore configStore) {
        return getConfigListener$lambda$0(configStore);
    }

    private final ConfigStore<BooksConfig> getConfigStore() {
        return (ConfigStore) Provider.INSTANCE.getConfigStore().get();
    }

    /**
     * Returns null while the Provider has no config store yet. getConfigJsonString behaves the
     * same way.
     */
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
        Single map = Provider.INSTANCE.getConfigStore().getSingle().map(store -> applyConfigListener(configListenerFunction, store));
        return map;
    }

    private static final CurrentValueObservable<BooksConfig> getConfigListener$lambda$0(ConfigStore configStore) {
        return configStore.getConfigListener();
    }

    /**
     * The result is cast, so a function returning anything other than a CurrentValueObservable
     * throws ClassCastException.
     */
    private static final CurrentValueObservable getConfigListener$lambda$1(Function1 function1, Object obj) {
        return (CurrentValueObservable) function1.invoke(obj);
    }
}
