package fi.selbenix.common.interfaces;

/**
 * Work that can be called off, such as a queued download.
 */
public interface Cancelable {
    void cancel();

    boolean isCanceled();
}
