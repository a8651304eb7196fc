// Stand-in for readium kotlin-toolkit's Try (org.readium.r2.shared.util), which no registry serves.
// Written for this app's calls only: the result of an operation that can fail with a typed error.
package org.readium.r2.shared.util

sealed class Try<out S, out F> {
    class Success<out S, out F>(val value: S) : Try<S, F>()
    class Failure<out S, out F>(val value: F) : Try<S, F>()

    fun getOrNull(): S? = (this as? Success)?.value

    fun failureOrNull(): F? = (this as? Failure)?.value

    inline fun <R> map(transform: (S) -> R): Try<R, F> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> Failure(value)
    }

    inline fun onSuccess(action: (S) -> Unit): Try<S, F> {
        if (this is Success) action(value)
        return this
    }

    inline fun onFailure(action: (F) -> Unit): Try<S, F> {
        if (this is Failure) action(value)
        return this
    }

    inline fun getOrElse(onFailure: (F) -> @UnsafeVariance S): S = when (this) {
        is Success -> value
        is Failure -> onFailure(value)
    }

    companion object {
        fun <S> success(value: S): Try<S, Nothing> = Success(value)
        fun <F> failure(error: F): Try<Nothing, F> = Failure(error)
    }
}

