package com.callara.displaysdk.coresdkdisplay.util;

import kotlin.jvm.functions.Function0;

/**
 * Passed as shouldApplyInsets, this keeps insets applied on every dispatch.
 */
final class AlwaysTrue implements Function0 {
    @Override
    public final Object invoke() {
        return true;
    }
}
