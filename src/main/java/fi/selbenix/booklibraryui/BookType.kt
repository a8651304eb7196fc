package fi.selbenix.booklibraryui

/**
 * Book kinds. Each concrete kind is a singleton whose equals is by class, with a constant hashCode
 * and a fixed toString name.
 */
sealed interface BookType {
    object Audio : BookType {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is Audio
        }

        // A constant hash stays consistent with class-based equality.
        override fun hashCode(): Int = -1354532194

        override fun toString(): String = "Audio"
    }

    companion object {
        /**
         * Fixed order: Edition, Epub3, Epub, Audio. Anything iterating allTypes sees them in
         * this order.
         */
        val allTypes: List<BookType> = listOf(Text.Edition, Text.Epub3, Text.Epub, Audio)
    }

    sealed interface Text : BookType {
        /**
         * This companion is itself a Text, so it can be passed wherever a Text is
         * expected, as the list button code does. It has no equals override and is not in
         * allTypes.
         */
        companion object : Text

        object Edition : Text {
            override fun equals(other: Any?): Boolean {
                if (this === other) {
                    return true
                }
                return other is Edition
            }

            override fun hashCode(): Int = -422652395

            override fun toString(): String = "Edition"
        }

        object Epub : Text {
            override fun equals(other: Any?): Boolean {
                if (this === other) {
                    return true
                }
                return other is Epub
            }

            override fun hashCode(): Int = -906398847

            override fun toString(): String = "Epub"
        }

        object Epub3 : Text {
            override fun equals(other: Any?): Boolean {
                if (this === other) {
                    return true
                }
                return other is Epub3
            }

            override fun hashCode(): Int = 1966406866

            override fun toString(): String = "Epub3"
        }
    }
}
