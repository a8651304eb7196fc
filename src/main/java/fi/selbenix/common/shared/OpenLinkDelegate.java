/*
 * Lets a host decide what happens to an ad link: onOpenAdLink receives the link text and returns
 * an Action. Each of the four Action variants is a stateless singleton with a private constructor
 * and a shared INSTANCE. Its equals accepts any object of the same class, so results can be
 * compared either with equals or by identity.
 */
package fi.selbenix.common.shared;

public interface OpenLinkDelegate {

    /**
     * The variants carry no data, so the chosen type is the whole answer.
     */
    interface Action {

        final class Ignore implements Action {

            public static final Ignore INSTANCE = new Ignore();

            private Ignore() {}

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                return o instanceof Ignore;
            }

            @Override
            public int hashCode() {
                // A fixed constant keeps the hash consistent with equals, since every Ignore
                // equals every other.
                return 315337974;
            }

            @Override
            public String toString() {
                return "Ignore";
            }
        }

        final class HandledByHost implements Action {

            public static final HandledByHost INSTANCE = new HandledByHost();

            private HandledByHost() {}

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                return o instanceof HandledByHost;
            }

            @Override
            public int hashCode() {
                return 1799821655;
            }

            @Override
            public String toString() {
                return "HandledByHost";
            }
        }

        final class InAppBrowser implements Action {

            public static final InAppBrowser INSTANCE = new InAppBrowser();

            private InAppBrowser() {}

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                return o instanceof InAppBrowser;
            }

            @Override
            public int hashCode() {
                return -2032921360;
            }

            @Override
            public String toString() {
                return "InAppBrowser";
            }
        }

        final class ExternalBrowser implements Action {

            public static final ExternalBrowser INSTANCE = new ExternalBrowser();

            private ExternalBrowser() {}

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                return o instanceof ExternalBrowser;
            }

            @Override
            public int hashCode() {
                return -565137863;
            }

            @Override
            public String toString() {
                return "ExternalBrowser";
            }
        }
    }

    /**
     * Receives the raw link string and returns one of the Action variants, which the caller uses
     * to choose how the link is handled.
     */
    Action onOpenAdLink(String linkString);
}
