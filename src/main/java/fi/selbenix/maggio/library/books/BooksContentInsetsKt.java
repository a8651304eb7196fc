/*
 * Finds the content-inset flow for a fragment by checking the fragment itself and then each
 * ancestor in turn for a BooksContentInsetsHost.
 */
package fi.selbenix.maggio.library.books;

import androidx.fragment.app.Fragment;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

import kotlinx.coroutines.flow.StateFlow;

public final class BooksContentInsetsKt {
    // Walks up the fragment hierarchy and returns the insets of the nearest host.
    public static final StateFlow booksContentInsets(Fragment fragment) {
        // The sequence starts with the fragment itself, so a host fragment gets its own insets; it
        // ends once getParentFragment returns null.
        for (Iterator<Fragment> iterator = SequencesKt.generateSequence(fragment, new Function1<Fragment, Fragment>() {
            @Override
            public Fragment invoke(Fragment it) {
                return it.getParentFragment();
            }
        }).iterator(); iterator.hasNext(); ) {
            Fragment fragment2 = iterator.next();
            BooksContentInsetsHost booksContentInsetsHost = fragment2 instanceof BooksContentInsetsHost ? (BooksContentInsetsHost) fragment2 : null;
            if (booksContentInsetsHost != null) {
                return booksContentInsetsHost.getContentInsets();
            }
        }
        // Null when no fragment in the chain is a host, so callers must handle a missing flow.
        return null;
    }
}
