/*
 * Composes one row of the settings list. Given an index, it takes that SettingsViewModelItem from
 * the captured list and picks a card for its type. ButtonGroup and Toggle cards share the view
 * model's getUiDefaults(), and every row gets the same MAX_WIDTH-limited modifier. The captured
 * onButtonClick goes to button groups and the app version line, and onToggleSelection goes to
 * toggles. Before any of this, the change bits for the item scope and the index are filled in, and
 * when they report nothing changed the row falls through to composer.R().
 */
package fi.selbenix.maggio.library.ui;

import androidx.compose.foundation.layout.b;

import java.util.List;

import kotlin.jvm.functions.Function1;

import unnamed.aw2;
import unnamed.hs4;
import unnamed.jy5;
import unnamed.ls4;
import unnamed.mtc;
import unnamed.q82;
import unnamed.r87;
import unnamed.tu4;

public final class SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$4 implements ls4 {
    final List $items;
    final SettingsViewModel $viewModel$inlined;
    final Function1 $onButtonClick$inlined;
    final hs4 $onToggleSelection$inlined;

    @Override
    public Object invoke(Object itemScope, Object index, Object composer, Object changed) {
        invoke((jy5) itemScope, ((Number) index).intValue(), (q82) composer, ((Number) changed).intValue());
        return mtc.a;
    }

    public SettingsScreenKt$SettingsScreen_942rkJo$lambda$1$0$0$$inlined$items$default$4(List items,
            SettingsViewModel viewModel, Function1 onButtonClick, hs4 onToggleSelection) {
        $items = items;
        $viewModel$inlined = viewModel;
        $onButtonClick$inlined = onButtonClick;
        $onToggleSelection$inlined = onToggleSelection;
    }

    public final void invoke(jy5 $this$items, int index, q82 $composer, int $changed) {
        int $dirty;
        // Bits 1-3 are the item scope's slot. When the caller left it 0, the composer is asked,
        // and the slot becomes 4 (changed) or 2 (unchanged).
        if (($changed & 6) == 0) {
            $dirty = (((tu4) $composer).g($this$items) ? 4 : 2) | $changed;
        } else {
            $dirty = $changed;
        }
        if (($changed & 0x30) == 0) {
            $dirty |= ((tu4) $composer).e(index) ? 32 : 16;
        }
        // 0x93 covers bit 0 and the low bit of three slots, and 146 means all three hold 2.
        // Example: $changed 0 with both checks unchanged gives 2|16 = 18, which is not 146, so the
        // row is still composed.
        boolean shouldCompose = ($dirty & 0x93) != 146;
        int forceFlag = $dirty & 1;
        tu4 composer = (tu4) $composer;
        if (composer.O(forceFlag, shouldCompose)) {
            SettingsViewModelItem item = (SettingsViewModelItem) $items.get(index);
            composer.W(-22303064);
            // Every item type gets this same width-limited modifier.
            r87 itemModifier = b.k(SettingsScreenKt.MAX_WIDTH).c(b.a);
            if (item instanceof SettingsViewModelItem.ButtonGroup) {
                composer.W(830570739);
                // 0xc00 presets the callee's modifier slot, so the callee does not compare
                // itemModifier and counts it as unchanged. The UiConfig stability value is shifted
                // into the second slot.
                SettingsScreenKt.SettingsButtonGroupCard((SettingsViewModelItem.ButtonGroup) item,
                        $viewModel$inlined.getUiDefaults(), $onButtonClick$inlined, itemModifier, composer,
                        SettingsViewModelItem.ButtonGroup.$stable | 0xc00 | UiConfig.$stable << 3, 0);
                composer.q(false);
            } else if (item instanceof SettingsViewModelItem.Toggle) {
                composer.W(830581751);
                SettingsScreenKt.SettingsToggleCard((SettingsViewModelItem.Toggle) item,
                        $viewModel$inlined.getUiDefaults(), $onToggleSelection$inlined, itemModifier, composer,
                        SettingsViewModelItem.Toggle.$stable | 0xc00 | UiConfig.$stable << 3, 0);
                composer.q(false);
            } else {
                // Any other subtype closes its group, calls aw2.a() and returns without composing
                // a card.
                if (!(item instanceof SettingsViewModelItem.AppVersion)) {
                    composer.W(830568352);
                    composer.q(false);
                    aw2.a();
                    return;
                }
                composer.W(830592948);
                SettingsScreenKt.SettingsAppVersion((SettingsViewModelItem.AppVersion) item, $onButtonClick$inlined,
                        itemModifier, composer, SettingsViewModelItem.AppVersion.$stable | 0x180, 0);
                composer.q(false);
            }
            composer.q(false);
            return;
        }
        composer.R();
    }
}
