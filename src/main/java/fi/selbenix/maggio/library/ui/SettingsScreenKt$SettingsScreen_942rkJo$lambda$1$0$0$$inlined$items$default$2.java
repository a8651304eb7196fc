/*
 * Turns a list index into a key: the generic invoke unboxes the Number index, and the int overload
 * fetches that item from the captured list and passes it to the captured key function. An index
 * outside the list throws from List.get.
 */
package fi.selbenix.maggio.library.ui;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$2 implements Function1 {
    final Function1 $key;
    final List $items;

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }

    public SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$2(Function1 key, List items) {
        $key = key;
        $items = items;
    }

    public final Object invoke(int index) {
        return $key.invoke($items.get(index));
    }
}
