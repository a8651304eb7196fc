/*
 * Records in private SharedPreferences that the user has shown interest in books content, and
 * publishes the flag as a read-only StateFlow. The flow starts from the stored value at
 * construction. setHasShownInterestInBooksContent stores true and sets the flow to true. Nothing
 * here resets the flag to false.
 */
package fi.selbenix.booklibraryui;

import android.content.Context;
import android.content.SharedPreferences;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class BooksContentInterestTracker {
    private final Context context;
    private final MutableStateFlow<Boolean> interestFlow;
    private final StateFlow<Boolean> interestUpdated;
    private final SharedPreferences sharedPreferences;

    public BooksContentInterestTracker(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("content_interest_tracking", Context.MODE_PRIVATE);
        MutableStateFlow<Boolean> flow = StateFlowKt.MutableStateFlow(Boolean.valueOf(getHasShownInterestInBooksContent()));
        this.interestFlow = flow;
        this.interestUpdated = FlowKt.asStateFlow(flow);
    }

    public final boolean getHasShownInterestInBooksContent() {
        return this.sharedPreferences.getBoolean("has_shown_interest_in_books_content", false);
    }

    public final StateFlow<Boolean> getInterestUpdated() {
        return this.interestUpdated;
    }

    public final void setHasShownInterestInBooksContent() {
        // Once true is stored, repeated calls neither rewrite the preference nor touch the flow.
        if (getHasShownInterestInBooksContent()) {
            return;
        }
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("has_shown_interest_in_books_content", true);
        // apply writes to disk asynchronously, but the in-memory preferences hold the new value at
        // once, so an immediate getHasShownInterestInBooksContent returns true.
        editor.apply();
        this.interestFlow.setValue(Boolean.TRUE);
    }
}
