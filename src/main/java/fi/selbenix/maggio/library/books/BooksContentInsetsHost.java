/*
 * Lets a host expose content insets as an observable state flow.
 */
package fi.selbenix.maggio.library.books;

import androidx.core.graphics.Insets;

import kotlinx.coroutines.flow.StateFlow;

public interface BooksContentInsetsHost {
    StateFlow<Insets> getContentInsets();
}
