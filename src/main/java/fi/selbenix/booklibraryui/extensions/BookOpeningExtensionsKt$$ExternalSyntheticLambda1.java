/*
 * Function1 whose case is picked by the $r8$classId passed to the constructor. With 0, it treats
 * f$0 as a SingleEmitter and forwards the argument as a BookOpeningPolicy to
 * BookOpeningExtensionsKt.forwardSucceed. With any other value, it treats f$0 as a String and
 * hands it, with the argument as an Optional, to a NewsAnalyticsHelperKt function.
 */
package fi.selbenix.booklibraryui.extensions;

import fi.selbenix.booklibraryui.BookOpeningPolicy;
import fi.selbenix.common.Optional;
import fi.selbenix.maggio.library.news.analytics.NewsAnalyticsHelperKt;
import fi.selbenix.rxjava.SingleEmitter;

import kotlin.jvm.functions.Function1;

public final class BookOpeningExtensionsKt$$ExternalSyntheticLambda1 implements Function1 {
    public final int $r8$classId;
    public final Object f$0;

    public BookOpeningExtensionsKt$$ExternalSyntheticLambda1(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object it) {
        switch (this.$r8$classId) {
            case 0:
                SingleEmitter singleEmitter = (SingleEmitter) this.f$0;
                return BookOpeningExtensionsKt.forwardSucceed(singleEmitter, (BookOpeningPolicy) it);
            default:
                return NewsAnalyticsHelperKt.$r8$lambda$UoX7jyq3FRHecaCOrxxK60zk_cE((String) this.f$0, (Optional) it);
        }
    }
}
