/*
 * Decodes list JSON into ListApiData with the injected Json configuration; a
 * SerializationException is logged and replaced by data holding an empty map instead of being
 * thrown.
 */
package fi.selbenix.maggio.library.bookshelflist;

import fi.selbenix.common.Log;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

public final class ListApiParser {
    public static final int $stable = 8;
    private final Json parser;

    public ListApiParser(Json parser) {
        Intrinsics.checkNotNullParameter(parser, "parser");
        this.parser = parser;
    }

    public final ListApiData parse(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        try {
            return this.parser.decodeFromString(ListApiData.Companion.serializer(), data);
        } catch (SerializationException exception) {
            Log.warn(exception);
            // Malformed JSON thus looks the same to callers as a valid empty list.
            return new ListApiData(MapsKt.emptyMap());
        }
    }
}
