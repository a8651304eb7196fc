package fi.selbenix.ads

/** Result of an ad call in a form that Java callers can test with instanceof. */
sealed class ResultCompat<out T> {
    data class Success<out T>(val value: T) : ResultCompat<T>()
    data class Failure(val exception: Throwable) : ResultCompat<Nothing>()
}
