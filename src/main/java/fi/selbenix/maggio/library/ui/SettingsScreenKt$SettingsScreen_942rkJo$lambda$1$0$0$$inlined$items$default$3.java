/*
 * Turns a list index into a content type: the generic invoke unboxes the Number index, and the int
 * overload fetches that item from the captured list and passes it to the captured function.
 * SettingsScreenKt builds this with the shared null-returning instance, so every index maps to
 * null.
 */
package fi.selbenix.maggio.library.ui;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$3 implements Function1 {
    final Function1 $contentType;
    final List $items;

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }

    public SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$3(Function1 contentType,
            List items) {
        $contentType = contentType;
        $items = items;
    }

    public final Object invoke(int index) {
        return $contentType.invoke($items.get(index));
    }
}
