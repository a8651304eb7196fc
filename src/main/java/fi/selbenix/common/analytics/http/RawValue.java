package fi.selbenix.common.analytics.http;

/**
 * Marks a value that is already analytics JSON: it is written as is, through its toString, and
 * never serialized again.
 */
public interface RawValue {
}
