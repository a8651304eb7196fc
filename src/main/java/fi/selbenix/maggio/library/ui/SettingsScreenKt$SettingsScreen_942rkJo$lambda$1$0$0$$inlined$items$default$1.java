/*
 * Maps any item to null; SettingsScreenKt wraps this single shared instance in the content-type
 * lookup, so every settings row gets a null content type.
 */
package fi.selbenix.maggio.library.ui;

import kotlin.jvm.functions.Function1;

public final class SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$1 implements Function1 {
    public static final SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$1 INSTANCE = new SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$1();

    @Override
    public final Void invoke(Object it) {
        return null;
    }
}
