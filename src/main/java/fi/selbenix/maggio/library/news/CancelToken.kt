/*
 * A one-shot cancellation flag that runs the single registered callback on the first cancel;
 * tokens compare equal by a random integer chosen at construction.
 */
package fi.selbenix.maggio.library.news

import kotlin.random.Random

class CancelToken(private val randomValue: Int = Random.nextInt()) {
    var isCancelled = false
        private set
    private var whenCancelled: (() -> Unit)? = null

    fun cancel() {
        if (isCancelled) return
        isCancelled = true
        whenCancelled?.invoke()
        whenCancelled = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as CancelToken

        if (randomValue != other.randomValue) return false

        return true
    }

    override fun hashCode(): Int = randomValue

    /**
     * Replaces any earlier callback; one registered after cancel is never invoked.
     */
    fun whenCancelled(completion: () -> Unit) {
        whenCancelled = completion
    }
}
