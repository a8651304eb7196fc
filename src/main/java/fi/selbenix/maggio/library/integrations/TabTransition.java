package fi.selbenix.maggio.library.integrations;

import android.view.ViewGroup;

import fi.selbenix.common.ui.tabbar.ITab;
import fi.selbenix.common.ui.tabbar.TabBarController;

import kotlin.jvm.functions.Function2;

public interface TabTransition {
    /**
     * transitionStyle gives the style name of a switch from one tab (null at first) to another.
     */
    TabBarController.TabSwitchTransition setup(ViewGroup container, long duration, Function2<? super ITab, ? super ITab, String> transitionStyle);
}
