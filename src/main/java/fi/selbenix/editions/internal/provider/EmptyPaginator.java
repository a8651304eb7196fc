/*
 * A Paginator with nothing to page: each next call at once passes the callback a successful Page
 * built with false and an empty list.
 */
package fi.selbenix.editions.internal.provider;

import fi.selbenix.editions.Page;
import fi.selbenix.editions.Paginator;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CollectionsKt;

public final class EmptyPaginator implements Paginator {
    public static final int $stable = 0;

    @Override
    public void next(Function1 callback) {
        callback.invoke(PageResult.successfulPage(new Page(false, CollectionsKt.emptyList())));
    }
}
