package fi.selbenix.maggio.library.n4k;

import unnamed.bg4;

public interface News4000AlternativesStore {
    bg4 getSelectionChanged();

    void removeAll();

    /**
     * Keyed by container id. Views read the choice back with selection(containerId).
     */
    void select(String containerId, String alternativeId);

    String selection(String containerId);
}
