package fi.selbenix.maggio.library.richiejs

/**
 * The message is sent to the page verbatim as the error reply.
 */
internal sealed class RichieJSException(override val message: String) : Exception(message) {
    /** The request message could not be parsed. */
    class MalformedMessage : RichieJSException("Malformed richiejs message")

    /** richiejs is not available on this page. */
    class NotAllowed : RichieJSException("richiejs is not available on this page")

    /** The method is not one of the richiejs methods. */
    class UnsupportedMethod(method: String) : RichieJSException("Not supported: $method")

    /** A richiejs argument was missing or invalid. */
    class InvalidArgument(message: String) : RichieJSException(message)
}
