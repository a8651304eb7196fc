package fi.selbenix.booklibraryui;

import java.util.List;

import kotlin.collections.CollectionsKt__CollectionsKt;

/**
 * Book kinds. Each concrete kind is a singleton whose equals is by class, with a constant hashCode
 * and a fixed toString name.
 */
public interface BookType {
    public static final Companion Companion_2 = Companion.$$INSTANCE;

    public final class Audio implements BookType {
        public static final Audio INSTANCE = new Audio();

        private Audio() {
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof Audio;
        }

        public int hashCode() {
            // A constant hash stays consistent with class-based equality.
            return -1354532194;
        }

        public String toString() {
            return "Audio";
        }
    }

    public final class Companion {
        static final Companion $$INSTANCE = new Companion();
        /**
         * Fixed order: Edition, Epub3, Epub, Audio. Anything iterating getAllTypes sees them in
         * this order.
         */
        private static final List<BookType> allTypes = CollectionsKt__CollectionsKt.listOf(new BookType[]{Text.Edition.INSTANCE, Text.Epub3.INSTANCE, Text.Epub.INSTANCE, Audio.INSTANCE});

        private Companion() {
        }

        public final List<BookType> getAllTypes() {
            return allTypes;
        }
    }

    public interface Text extends BookType {
        public static final Companion Companion_3 = Companion.$$INSTANCE;

        /**
         * This companion is itself a Text, so Companion_3 can be passed wherever a Text is
         * expected, as the list button code does. It has no equals override and is not in
         * allTypes.
         */
        public final class Companion implements Text {
            static final Companion $$INSTANCE = new Companion();

            private Companion() {
            }
        }

        public final class Edition implements Text {
            public static final Edition INSTANCE = new Edition();

            private Edition() {
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Edition;
            }

            public int hashCode() {
                return -422652395;
            }

            public String toString() {
                return "Edition";
            }
        }

        public final class Epub implements Text {
            public static final Epub INSTANCE = new Epub();

            private Epub() {
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Epub;
            }

            public int hashCode() {
                return -906398847;
            }

            public String toString() {
                return "Epub";
            }
        }

        public final class Epub3 implements Text {
            public static final Epub3 INSTANCE = new Epub3();

            private Epub3() {
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                return obj instanceof Epub3;
            }

            public int hashCode() {
                return 1966406866;
            }

            public String toString() {
                return "Epub3";
            }
        }
    }
}
