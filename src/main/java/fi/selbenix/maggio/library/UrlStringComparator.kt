/*
 * Orders URLs by lexicographic comparison of their full string forms.
 */
package fi.selbenix.maggio.library

import java.net.URL

class UrlStringComparator : Comparator<URL> {
    override fun compare(url1: URL, url2: URL): Int {
        return url1.toString().compareTo(url2.toString())
    }
}
