/*
 * Holds a heatmap collector for one edition id inside an Android ViewModel, so the collector lives
 * as long as the ViewModel. The nested Factory carries the edition id into the constructor, and
 * the constructor starts the collector on the ViewModel's own coroutine scope.
 */
package fi.selbenix.editions.reader.editions;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;

import fi.selbenix.editions.reader.editions.analytics.heatmap.EditionsHeatmapCollector;

public final class EditionsReaderViewModel extends ViewModel {
    public static final int $stable = 8;
    private final EditionsHeatmapCollector heatmapCollector;

    public static final class Factory implements ViewModelProvider.Factory {
        public static final int $stable = 0;
        private final String editionId;

        public Factory(String editionId) {
            this.editionId = editionId;
        }

        /**
         * Only EditionsReaderViewModel or a supertype of it passes the isAssignableFrom check. Any
         * other requested class gets an IllegalStateException.
         */
        public <T extends ViewModel> T create(Class<T> cls) {
            if (cls.isAssignableFrom(EditionsReaderViewModel.class)) {
                return (T) new EditionsReaderViewModel(this.editionId);
            }
            throw new IllegalStateException("Unknown ViewModel class".toString());
        }
    }

    public EditionsReaderViewModel(String editionId) {
        // Passing viewModelScope ties the collector's coroutines to this ViewModel, so they are
        // cancelled when it is cleared.
        this.heatmapCollector = new EditionsHeatmapCollector(editionId, ViewModelKt.getViewModelScope(this));
    }

    public final EditionsHeatmapCollector getHeatmapCollector() {
        return this.heatmapCollector;
    }
}
