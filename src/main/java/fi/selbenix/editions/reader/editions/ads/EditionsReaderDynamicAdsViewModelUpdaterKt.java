/*
 * Gives a composable one EditionsReaderDynamicAdsViewModelUpdater per call site. The ad state is
 * kept with rememberSaveable so it can be restored after recreation, while the updater is rebuilt
 * only when the original model changes or nothing is remembered yet.
 */
package fi.selbenix.editions.reader.editions.ads;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.saveable.RememberSaveableKt;

import fi.selbenix.editions.reader.editions.EditionsReaderModel;

import kotlin.jvm.functions.Function0;

public final class EditionsReaderDynamicAdsViewModelUpdaterKt {
    public static final EditionsReaderDynamicAdsViewModelUpdater rememberDynamicAdsViewModelUpdater(EditionsReaderModel originalViewModel, EditionsReaderModel currentViewModel, EditionsDynamicAdProviderInterface dynamicAdProvider, Composer composer, int changedFlags) {
        // The factory lambda is itself remembered, so rememberSaveable receives the same instance
        // on every recomposition.
        Object stateFactory = composer.rememberedValue();
        if (stateFactory == Composer.Companion.getEmpty()) {
            stateFactory = (Function0<DynamicAdsState>) () -> new DynamicAdsState();
            composer.updateRememberedValue(stateFactory);
        }
        // The empty input array means no key ever resets this state; it is created once and
        // afterwards restored from saved state.
        DynamicAdsState dynamicAdsState = (DynamicAdsState) RememberSaveableKt.rememberSaveable(new Object[0], (Function0) stateFactory, composer, 0);
        // Only ask the composer about the model when the caller's change flags leave it undecided
        boolean changed = ((changedFlags & 14) ^ 6) > 4 && composer.changed(originalViewModel) || (changedFlags & 6) == 4;
        Object rememberedValue = composer.rememberedValue();
        // Only originalViewModel is checked for changes. If currentViewModel or dynamicAdProvider
        // alone gets a new value, the updater built with the earlier values is reused.
        if (changed || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = new EditionsReaderDynamicAdsViewModelUpdater(originalViewModel, currentViewModel, dynamicAdProvider, dynamicAdsState);
            composer.updateRememberedValue(rememberedValue);
        }
        return (EditionsReaderDynamicAdsViewModelUpdater) rememberedValue;
    }
}
