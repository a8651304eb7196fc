/*
 * Emits the Optional's value into the token flow, which accepts null.
 */
package fi.selbenix.maggio.library

import fi.selbenix.common.Optional
import kotlinx.coroutines.flow.MutableSharedFlow

internal suspend fun Optional<String>.emitIn(tokenFlow: MutableSharedFlow<String?>) {
    tokenFlow.emit(value)
}
