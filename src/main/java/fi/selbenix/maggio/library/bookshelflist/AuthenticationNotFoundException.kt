package fi.selbenix.maggio.library.bookshelflist

/** Thrown while building a List API request when there is no signed-in user's JWT with a sub. */
class AuthenticationNotFoundException : Exception("No authentication for the List API")
