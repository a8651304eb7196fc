/*
 * Orders elements by the string form of their URL; any element that is not a URL makes the cast
 * throw.
 */
package fi.selbenix.maggio.library

import java.net.URL
import java.util.Comparator

class UrlToStringComparator<T> :
    Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as URL).toString(), (b as
      URL).toString())
}
