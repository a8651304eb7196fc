/*
 * Implements Function1 as a two-way dispatcher chosen by the id given at construction. Id 0 treats
 * the two stored objects as a callback and a FirebaseTokenUpdater, and forwards the string
 * argument to that updater's token handler. Any other id treats them as a Compose SelectionManager
 * and a Context, and fills a text context menu scope. The menu branch brackets its entries with
 * separators. It adds Copy only when the selection is not empty, and Select all only when some
 * non-empty selectable is not fully selected.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Context;
import android.content.res.Resources;

import androidx.collection.MutableObjectList;
import androidx.compose.foundation.text.TextContextMenuItems;
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuItem;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuKeys;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSeparator;
import androidx.compose.foundation.text.selection.MultiWidgetSelectionDelegate;
import androidx.compose.foundation.text.selection.Selection;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt$$ExternalSyntheticLambda10;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt$$ExternalSyntheticLambda5;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt$$ExternalSyntheticLambda7;
import androidx.compose.foundation.text.selection.SelectionRegistrarImpl;
import androidx.compose.ui.text.AnnotatedString;

import fi.selbenix.maggio.library.StandaloneApp$$ExternalSyntheticLambda20;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FirebaseTokenUpdater$$ExternalSyntheticLambda0 implements Function1 {
    /**
     * Picks the branch in invoke: 0 for the token callback, and every other value for the context
     * menu.
     */
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;

    /**
     * first and second must match the types that the chosen branch casts them to, or invoke throws
     * ClassCastException.
     */
    public FirebaseTokenUpdater$$ExternalSyntheticLambda0(int classId, Object first, Object second) {
        $r8$classId = classId;
        f$0 = first;
        f$1 = second;
    }

    @Override
    public final Object invoke(Object argument) {
        int classId = $r8$classId;
        Object second = f$1;
        Object first = f$0;
        switch (classId) {
            case 0:
                // Delegates to FirebaseTokenUpdater, which calls the callback with the token and
                // then clears its pending task.
                return FirebaseTokenUpdater.$r8$lambda$4hQ5N8BgbCe5aTnQUaUKjxXX18Y((Function1) first,
                        (FirebaseTokenUpdater) second, (String) argument);
            default:
                {
                    // Adds the copy and select-all entries of a text selection context menu.
                    SelectionManager manager = (SelectionManager) first;
                    Context context = (Context) second;
                    TextContextMenuBuilderScope scope = (TextContextMenuBuilderScope) argument;
                    MutableObjectList components = scope.components;
                    TextContextMenuSeparator separator = TextContextMenuSeparator.INSTANCE;
                    // The same separator object opens and closes the group, so the group stays
                    // bounded even when neither item is added.
                    components.add(separator);
                    TextContextMenuItems[] values = TextContextMenuItems.$VALUES;
                    boolean nonEmptySelection = manager.isNonEmptySelection$foundation();
                    SelectionManager_androidKt$$ExternalSyntheticLambda5 copyAction = new SelectionManager_androidKt$$ExternalSyntheticLambda5(manager);
                    Resources resources = context.getResources();
                    SelectionManager_androidKt$$ExternalSyntheticLambda10 copyHandler = new SelectionManager_androidKt$$ExternalSyntheticLambda10(copyAction,
                            null);
                    // Copy appears only when the selection has content, labelled with the platform
                    // copy string and icon attribute.
                    if (nonEmptySelection) {
                        String copyLabel = resources.getString(android.R.string.copy);
                        components.add(new TextContextMenuItem(TextContextMenuKeys.CopyKey, copyLabel,
                                android.R.attr.actionModeCopyDrawable, copyHandler));
                    }
                    TextContextMenuItems[] values2 = TextContextMenuItems.$VALUES;
                    SelectionRegistrarImpl selectionRegistrar = manager.selectionRegistrar;
                    // The selectables come back sorted against the container's layout coordinates,
                    // and the loop below walks them in that order.
                    ArrayList selectables = selectionRegistrar.sort(manager.requireContainerCoordinates$foundation());
                    // Starts as true, so a selection with no non-empty selectables hides Select
                    // all.
                    boolean allSelected = true;
                    int size = selectables.size();
                    for (int index = 0; index < size; index++) {
                        MultiWidgetSelectionDelegate delegate = (MultiWidgetSelectionDelegate) selectables.get(index);
                        AnnotatedString text = delegate.getText();
                        // Empty selectables are skipped, so they cannot block the fully selected
                        // state. A selectable counts as fully selected when its subselection spans
                        // its whole text in either direction. For a text of 12 characters, a
                        // selection from 12 to 0 gives |0-12| = 12 and counts as full, while one
                        // from 2 to 12 gives 10 and clears allSelected.
                        if (text.text.length() != 0) {
                            Selection selection = (Selection) selectionRegistrar.getSubselections()
                                    .get(delegate.selectableId);
                            if (selection == null || Math.abs(selection.start.offset - selection.end.offset)
                                    != text.text.length()) {
                                allSelected = false;
                                // One partly selected or unselected selectable is enough to offer
                                // Select all, so the scan stops there.
                                break;
                            }
                        }
                    }
                    StandaloneApp$$ExternalSyntheticLambda20 afterSelectAll = new StandaloneApp$$ExternalSyntheticLambda20(manager,
                            1);
                    SelectionManager_androidKt$$ExternalSyntheticLambda7 selectAllAction = new SelectionManager_androidKt$$ExternalSyntheticLambda7(manager);
                    Resources selectAllResources = context.getResources();
                    SelectionManager_androidKt$$ExternalSyntheticLambda10 selectAllHandler = new SelectionManager_androidKt$$ExternalSyntheticLambda10(selectAllAction,
                            afterSelectAll);
                    // Select all is offered only when something remains unselected. Its handler
                    // also runs the follow-up action built from the manager.
                    if (!allSelected) {
                        String selectAllLabel = selectAllResources.getString(android.R.string.selectAll);
                        components.add(new TextContextMenuItem(TextContextMenuKeys.SelectAllKey, selectAllLabel,
                                android.R.attr.actionModeSelectAllDrawable, selectAllHandler));
                    }
                    components.add(separator);
                    return Unit.INSTANCE;
                }
        }
    }
}
