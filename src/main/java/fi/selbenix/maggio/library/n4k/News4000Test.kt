/*
 * A sealed set of tests whose one variant, Contains, holds a set name and a value.
 */
package fi.selbenix.maggio.library.n4k

public sealed interface News4000Test {
    public data class Contains(val set: String, val value: String) : News4000Test
}
