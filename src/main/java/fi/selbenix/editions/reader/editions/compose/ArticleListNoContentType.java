/*
 * A stateless Kotlin one-argument function that ignores its argument and always returns null.
 */
package fi.selbenix.editions.reader.editions.compose;

import kotlin.jvm.functions.Function1;

public final class ArticleListNoContentType implements Function1 {
    /**
     * One shared instance is enough, since the function keeps no state.
     */
    public static final ArticleListNoContentType INSTANCE = new ArticleListNoContentType();

    @Override
    public final Void invoke(Object obj) {
        return null;
    }
}
