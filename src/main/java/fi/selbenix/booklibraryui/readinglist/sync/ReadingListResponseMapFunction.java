/*
 * Adapts a Kotlin Function1 to the rxjava Function that Single.map takes; apply delegates to
 * ReadingListSyncNetworking.invokeMapper, which casts to ReadingListResponse.
 */
package fi.selbenix.booklibraryui.readinglist.sync;

import fi.selbenix.rxjava.functions.Function;

import kotlin.jvm.functions.Function1;

public final class ReadingListResponseMapFunction implements Function {
    public final Function1 mapper;

    public ReadingListResponseMapFunction(Function1 mapper) {
        this.mapper = mapper;
    }

    @Override // fi.selbenix.rxjava.functions.Function
    public final Object apply(Object obj) {
        return ReadingListSyncNetworking.invokeMapper(this.mapper, obj);
    }
}
