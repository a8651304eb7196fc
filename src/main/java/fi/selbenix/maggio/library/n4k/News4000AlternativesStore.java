/*
 * Contract for remembering which alternative is selected in each container, with a flow that emits
 * when selections change.
 */
package fi.selbenix.maggio.library.n4k;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;

public interface News4000AlternativesStore {
    Flow<Unit> getSelectionChanged();

    void removeAll();

    void select(String containerId, String alternativeId);

    String selection(String containerId);
}
