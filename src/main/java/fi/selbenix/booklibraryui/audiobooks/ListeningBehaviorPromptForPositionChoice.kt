/*
 * A listening behavior that carries a position-choice prompt. Equality and hashing depend only on
 * that prompt.
 */
package fi.selbenix.booklibraryui.audiobooks

data class ListeningBehaviorPromptForPositionChoice(val prompt: PositionChoicePrompt) : ListeningBehavior() {
    override fun equals(other: Any?): Boolean =
        this === other || other is ListeningBehaviorPromptForPositionChoice && prompt == other.prompt

    override fun hashCode(): Int = prompt.hashCode()
}
