/*
 * Function1 whose behaviour is picked by the $r8$classId that its constructor sets. Built with a
 * Guid (id 0), each call passes the argument as an Epub3EventListener to
 * Epub3EventMultiListener.forwardDidComplete. Built with a MutexImpl (id 1), each call unlocks
 * that mutex with a null owner and returns Unit.
 */
package fi.selbenix.booklibraryui.epub3;

import fi.selbenix.common.Guid;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.sync.MutexImpl;
import kotlinx.coroutines.sync.MutexImpl$CancellableContinuationWithOwner;

public final class Epub3EventMultiListener$$ExternalSyntheticLambda3 implements Function1 {
    public final int $r8$classId;
    public final Object f$0;

    /**
     * Only the mutex is kept in f$0, and the continuation argument is not stored.
     */
    public Epub3EventMultiListener$$ExternalSyntheticLambda3(MutexImpl mutexImpl, MutexImpl$CancellableContinuationWithOwner cancellableContinuationWithOwner) {
        this.$r8$classId = 1;
        this.f$0 = mutexImpl;
    }

    public Epub3EventMultiListener$$ExternalSyntheticLambda3(Guid guid) {
        this.$r8$classId = 0;
        this.f$0 = guid;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object it) {
        switch (this.$r8$classId) {
            case 0:
                return Epub3EventMultiListener.forwardDidComplete((Guid) this.f$0, (Epub3EventListener) it);
            default:
                MutexImpl mutex = (MutexImpl) this.f$0;
                Throwable cause = (Throwable) it;
                mutex.unlock(null);
                return Unit.INSTANCE;
        }
    }
}
