package fi.selbenix.maggio.library.ui.editions.product;

import fi.selbenix.editions.Edition;

import kotlinx.coroutines.flow.SharedFlow;

/**
 * Implemented by sources of edition taps; callers read the taps from the returned flow.
 */
public interface EditionTapSource {
    SharedFlow<Edition> getEditionTappedFlow();
}
