package fi.selbenix.maggio.library.ui.editions.product;

import unnamed.heb;

/**
 * Implemented by sources of edition taps; callers read the taps from the returned heb.
 */
public interface EditionTapSource {
    heb getEditionTappedFlow();
}
