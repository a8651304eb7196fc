package fi.selbenix.common.interfaces;

public interface ReadWriteKeyValueStore {
    /**
     * Returns null when the key has no value.
     */
    String get(String key);

    void set(String key, String value);

    /** Stores a value that expires after maxAgeSeconds. */
    void set(String key, String value, double maxAgeSeconds);
}
