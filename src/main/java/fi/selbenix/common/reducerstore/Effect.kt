/*
 * Wraps a function that takes a callback and may call it with actions. Nothing runs until run is
 * called; each operator returns a new Effect whose run calls this one's run with an adapted
 * callback.
 */
package fi.selbenix.common.reducerstore

import fi.selbenix.rxjava.Scheduler

/**
 * A side effect that can later on produce Actions from [A].
 */
public class Effect<A : Any>(
    public val run: ((A) -> Unit) -> Unit
) {

    public fun <B : Any> compactMap(function: (A) -> B?): Effect<B> {
        return Effect { callback ->
            this.run { action ->
                function(action)?.let(callback)
            }
        }
    }

    public fun <B : Any> flatMap(function: (A) -> Effect<B>): Effect<B> {
        return Effect { callback ->
            this.run { action ->
                function(action).run(callback)
            }
        }
    }

    public fun <B : Any> map(function: (A) -> B): Effect<B> {
        return Effect { callback ->
            this.run { action ->
                callback(function(action))
            }
        }
    }

    public fun receiveOn(scheduler: Scheduler): Effect<A> {
        return Effect { callback ->
            this.run { action ->
                scheduler.scheduleDirect {
                    callback(action)
                }
            }
        }
    }

    public companion object {

        public fun <A : Any> action(action: A): Effect<A> = Effect { it(action) }
    }
}
