package fi.selbenix.maggio.library.integrations;

import android.view.ViewGroup;

import fi.selbenix.common.ui.tabbar.TabBarController;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface TabTransition {
    /**
     * onTransition receives two Float values on each transition step.
     */
    TabBarController.TabSwitchTransition setup(ViewGroup container, long duration, Function2<? super Float, ? super Float, Unit> onTransition);
}
