/*
 * Holds an optional integration object, which is null unless passed to the constructor.
 */
package fi.selbenix.maggio.library.n4k

class News4000SdkIntegrations(val blueConic: News4000BlueConic? = null)
