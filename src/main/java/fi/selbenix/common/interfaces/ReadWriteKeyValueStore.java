package fi.selbenix.common.interfaces;

public interface ReadWriteKeyValueStore {
    /**
     * Returns null when the key has no value.
     */
    String get(String key);

    void set(String key, String value);
}
