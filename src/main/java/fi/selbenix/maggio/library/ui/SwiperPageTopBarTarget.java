/*
 * Gets and replaces a page's Compose MutableState for top-bar state.
 */
package fi.selbenix.maggio.library.ui;

import androidx.compose.runtime.MutableState;

public interface SwiperPageTopBarTarget {
    MutableState getTopBarStateTarget();

    void setTopBarStateTarget(MutableState mutableState);
}
