package fi.selbenix.maggio.library.paywall;

import java.util.Map;

/**
 * Where NewsPaywallMeter keeps its state: one map of values per key. get gives null for a key
 * never written; set with a null map removes the key.
 */
public interface MeterDataStore {
    Map<String, Object> get(String key);

    void set(String key, Map<String, ? extends Object> map);
}
