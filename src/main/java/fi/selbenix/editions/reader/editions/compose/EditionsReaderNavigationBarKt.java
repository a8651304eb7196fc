/*
 * Renders a reader navigation bar: one outer box, sized from the caller's modifier, insets and a
 * fixed height, holding a back button, a centre content slot and a trailing row slot. Both
 * composables fold each parameter's composer check into a dirty bit set and let the composer
 * decide from those bits whether to run the body or call R(). When the body runs, they apply
 * defaults and emit nodes. Afterwards they register a restart lambda that calls the function again
 * with the same arguments. The back button is EditionsReaderNavigationBarButton, which picks a
 * tint and hands onClick, modifier, enabled and an icon lambda to x85.a. The back-arrow vector is
 * built on first use and then kept in the static r60.a.
 */
package fi.selbenix.editions.reader.editions.compose;

import androidx.compose.ui.graphics.vector.VectorPainter;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.platform.a;

import fi.selbenix.editions.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

import unnamed.a82;
import unnamed.b82;
import unnamed.br6;
import unnamed.c1d;
import unnamed.c82;
import unnamed.c95;
import unnamed.cq8;
import unnamed.cqc;
import unnamed.d82;
import unnamed.e82;
import unnamed.ee1;
import unnamed.eq8;
import unnamed.ez1;
import unnamed.f1d;
import unnamed.fq8;
import unnamed.g3a;
import unnamed.g52;
import unnamed.gq8;
import unnamed.h52;
import unnamed.hs4;
import unnamed.hz1;
import unnamed.i3a;
import unnamed.i86;
import unnamed.jb5;
import unnamed.js4;
import unnamed.ju0;
import unnamed.k3a;
import unnamed.kzb;
import unnamed.lb5;
import unnamed.lqb;
import unnamed.ltc;
import unnamed.md1;
import unnamed.mgd;
import unnamed.mtc;
import unnamed.ngd;
import unnamed.nq8;
import unnamed.o87;
import unnamed.pgd;
import unnamed.q50;
import unnamed.q82;
import unnamed.r60;
import unnamed.r87;
import unnamed.rh;
import unnamed.rr4;
import unnamed.sq8;
import unnamed.tja;
import unnamed.tu4;
import unnamed.vp9;
import unnamed.vq;
import unnamed.wy1;
import unnamed.x85;
import unnamed.yn8;
import unnamed.yr6;
import unnamed.yr8;
import unnamed.z72;

public final class EditionsReaderNavigationBarKt {
   /**
    * Alpha for a disabled button's icon; the icon lambda writes 0.38F inline rather than reading
    * this field.
    */
   private static final float DISABLED_ALPHA = 0.38F;
   /**
    * Tint for a selected button; in the button it takes precedence over the inverted choice.
    */
   private static final long SELECTED_TINT = ez1.d(4278879487L);

   /**
    * Each parameter owns three bits of dirty: onBack bits 1-3, modifier 4-6, inverted 7-9,
    * centerContent 10-12, trailingContent 13-15. Defaults bits 2, 4, 8 and 0x10 mark modifier,
    * inverted, centerContent and trailingContent as omitted; onBack has no default.
    */
   public static final void EditionsReaderNavigationBar(rr4 onBack, r87 modifier, boolean inverted, hs4 centerContent,
         js4 trailingContent, q82 composer, int changed, int defaults) {
      int dirty = changed;
      // Throws NullPointerException for a null onBack before any composer call.
      onBack.getClass();
      tu4 composerImpl = (tu4) composer;
      composerImpl.Y(259659968);
      if ((changed & 6) == 0) {
         // Only when the caller left onBack's slot empty in changed does the composer check run,
         // giving 4 on true and 2 on false.
         dirty = (composerImpl.i(onBack) ? 4 : 2) | changed;
      }
      int modifierDefault = defaults & 2;
      r87 currentModifier;
      if (modifierDefault != 0) {
         // An omitted parameter fills its slot without asking the composer; its value is replaced
         // only inside the running body.
         dirty |= 0x30;
         currentModifier = modifier;
      } else if ((changed & 0x30) == 0) {
         currentModifier = modifier;
         dirty |= composerImpl.g(modifier) ? 32 : 16;
      } else {
         currentModifier = modifier;
      }
      int invertedDefault = defaults & 4;
      if (invertedDefault != 0) {
         dirty |= 0x180;
      } else if ((changed & 0x180) == 0) {
         dirty |= composerImpl.h(inverted) ? 256 : 128;
      }
      int centerDefault = defaults & 8;
      if (centerDefault != 0) {
         dirty |= 0xc00;
      } else if ((changed & 0xc00) == 0) {
         dirty |= composerImpl.i(centerContent) ? 2048 : 1024;
      }
      int trailingDefault = defaults & 0x10;
      js4 currentTrailing;
      if (trailingDefault != 0) {
         dirty |= 0x6000;
         currentTrailing = trailingContent;
      } else if ((changed & 0x6000) == 0) {
         currentTrailing = trailingContent;
         dirty |= composerImpl.i(trailingContent) ? 16384 : 8192;
      } else {
         currentTrailing = trailingContent;
      }
      hs4 currentCenter;
      // Mask 0x2493 tests bit 0 and the low bit of each of the five slots. If every check returned
      // false, dirty holds 2|16|128|1024|8192 = 9362 with bit 0 clear, so O gets false; any other
      // pattern gives true.
      if (composerImpl.O(dirty & 1, (dirty & 0x2493) != 9362)) {
         r87 emptyModifier = o87.a;
         if (modifierDefault != 0) {
            currentModifier = emptyModifier;
         }
         if (invertedDefault != 0) {
            inverted = false;
         }
         currentCenter = centerDefault != 0
               ? ComposableSingletons$EditionsReaderNavigationBarKt.INSTANCE.getLambda$_71190732$editions()
               : centerContent;
         currentTrailing = trailingDefault != 0
               ? ComposableSingletons$EditionsReaderNavigationBarKt.INSTANCE.getLambda$_611805817$editions()
               : currentTrailing;
         // The caller's modifier comes first, then layout.b.a, then the insets for the side mask
         // through pgd.d, then the fixed height from EditionsReaderNavigationBarDefaults.
         r87 filledModifier = currentModifier.c(androidx.compose.foundation.layout.b.a);
         WeakHashMap insetsCache = ngd.w;
         ltc insets = mgd.a(composerImpl).l_2;
         int sides = 0x10 | tja.a;
         r87 barModifier = androidx.compose.foundation.layout.b.c(pgd.d(filledModifier, new i86(insets, sides)),
               EditionsReaderNavigationBarDefaults.INSTANCE.getHeight_D9Ej5fM());
         ju0 topStart = rh.a;
         yr6 boxPolicy = md1.c(topStart, false);
         int compositeKey = Long.hashCode(composerImpl.T);
         yr8 localMap = composerImpl.m();
         r87 boxModifier = tja.d(composerImpl, barModifier);
         e82.b.getClass();
         // Opens the outer box, which stays open across the back button, centre box and trailing
         // row, making them its children; the last q(true) closes it.
         composerImpl.a0();
         boolean inserting = composerImpl.S;
         vq nodeFactory = LayoutNode.f0;
         // While S is set the node comes from LayoutNode's factory; otherwise j0 runs. Either way,
         // the br6.f calls below set measure policy, locals, key and modifier in that order, with
         // br6.d before the modifier.
         if (inserting) {
            composerImpl.l(nodeFactory);
         } else {
            composerImpl.j0();
         }
         b82 setMeasurePolicy = d82.e;
         br6.f(composerImpl, setMeasurePolicy, boxPolicy);
         a82 setLocalMap = d82.d;
         br6.f(composerImpl, setLocalMap, localMap);
         Integer boxedCompositeKey = compositeKey;
         c82 setCompositeKey = d82.f;
         br6.f(composerImpl, setCompositeKey, boxedCompositeKey);
         br6.d(composerImpl);
         z72 setModifier = d82.c;
         br6.f(composerImpl, setModifier, boxModifier);
         // Back arrow vector, built once and cached
         lb5 backIcon = r60.a;
         if (backIcon == null) {
            jb5 builder = new jb5("AutoMirrored.Filled.ArrowBack", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, true, 96);
            int defaultFillType = c1d.a;
            lqb fill = new lqb(wy1.b);
            ArrayList pathNodes = new ArrayList<>(32);
            pathNodes.add(new gq8(20.0F, 11.0F));
            pathNodes.add(new eq8(7.83F));
            pathNodes.add(new nq8(5.59F, -5.59F));
            pathNodes.add(new fq8(12.0F, 4.0F));
            pathNodes.add(new nq8(-8.0F, 8.0F));
            pathNodes.add(new nq8(8.0F, 8.0F));
            pathNodes.add(new nq8(1.41F, -1.41F));
            pathNodes.add(new fq8(7.83F, 13.0F));
            pathNodes.add(new eq8(20.0F));
            pathNodes.add(new sq8(-2.0F));
            pathNodes.add(cq8.c);
            jb5.a(builder, pathNodes, fill);
            backIcon = builder.b();
            r60.a = backIcon;
         }
         VectorPainter painter = f1d.e(backIcon, composerImpl);
         String backDescription = kzb.b(R.string.reader_back, composerImpl);
         ju0 centerStart = rh.d;
         ee1 boxScope = ee1.a;
         // dirty & 0x380 passes inverted's slot through unchanged. dirty << 9 & 0x1c00 moves
         // onBack's bits 1-3 into the button's onClick slot, so 4 arrives as 2048. Defaults 96
         // (0x20|0x40) replace the false, false given with enabled true and selected false.
         EditionsReaderNavigationBarButton(painter, backDescription, inverted, onBack,
               a.a(boxScope.a(emptyModifier, centerStart), "reader.back"), false, false, composerImpl,
               8 | dirty & 0x380 | dirty << 9 & 0x1c00, 96);
         // The centre box and trailing row each get their own rh alignment through the box scope,
         // applied to the empty modifier rather than the caller's.
         r87 centerModifier = boxScope.a(emptyModifier, rh.e);
         yr6 centerPolicy = md1.c(topStart, false);
         int centerCompositeKey = Long.hashCode(composerImpl.T);
         yr8 centerLocalMap = composerImpl.m();
         r87 centerBoxModifier = tja.d(composerImpl, centerModifier);
         composerImpl.a0();
         if (composerImpl.S) {
            composerImpl.l(nodeFactory);
         } else {
            composerImpl.j0();
         }
         br6.f(composerImpl, setMeasurePolicy, centerPolicy);
         br6.f(composerImpl, setLocalMap, centerLocalMap);
         br6.f(composerImpl, setCompositeKey, centerCompositeKey);
         br6.d(composerImpl);
         br6.f(composerImpl, setModifier, centerBoxModifier);
         // Shifting by 9 moves centerContent's bits 10-12 to bits 1-3 and trailingContent's bits
         // 13-15 to bits 4-6, each lambda's own slot.
         int contentFlags = dirty >> 9;
         currentCenter.invoke(composerImpl, contentFlags & 0xe);
         // Closes only the centre box, so the row opened next is again a child of the outer box.
         composerImpl.q(true);
         r87 trailingModifier = boxScope.a(emptyModifier, rh.f);
         i3a rowPolicy = g3a.a(q50.a, rh.j, composerImpl, 0);
         int rowCompositeKey = Long.hashCode(composerImpl.T);
         yr8 rowLocalMap = composerImpl.m();
         r87 rowModifier = tja.d(composerImpl, trailingModifier);
         composerImpl.a0();
         if (composerImpl.S) {
            composerImpl.l(nodeFactory);
         } else {
            composerImpl.j0();
         }
         br6.f(composerImpl, setMeasurePolicy, rowPolicy);
         br6.f(composerImpl, setLocalMap, rowLocalMap);
         br6.f(composerImpl, setCompositeKey, rowCompositeKey);
         br6.d(composerImpl);
         br6.f(composerImpl, setModifier, rowModifier);
         // The row scope k3a.a takes the first slot, filled with 6, so the trailing lambda's slot
         // is the second one, masked by 0x70.
         Integer trailingFlags = 6 | contentFlags & 0x70;
         currentTrailing.invoke(k3a.a, composerImpl, trailingFlags);
         composerImpl.q(true);
         // This second close ends the outer box opened before the back button.
         composerImpl.q(true);
      } else {
         // The whole body is replaced, so no nodes are emitted and defaults are not applied here.
         composerImpl.R();
         currentCenter = centerContent;
      }
      js4 finalTrailing = currentTrailing;
      // With a null scope no restart lambda is set. Otherwise it captures the values after
      // defaults, and because defaults is passed again they are replaced once more on the rerun.
      vp9 scope = composerImpl.s();
      if (scope != null) {
         r87 finalModifier = currentModifier;
         boolean finalInverted = inverted;
         hs4 finalCenter = currentCenter;
         scope.d = (given0, given1) -> EditionsReaderNavigationBar$lambda$1(onBack, finalModifier, finalInverted,
               finalCenter, finalTrailing, changed, defaults, (q82) given0, (Integer) given1);
      }
   }

   private static final mtc EditionsReaderNavigationBar$lambda$1(rr4 onBack, r87 modifier, boolean inverted,
         hs4 centerContent, js4 trailingContent, int changed, int defaults, q82 composer, int force) {
      // Bit 0 is set before cqc.l, so the rerun hands it to O as its first argument.
      EditionsReaderNavigationBar(onBack, modifier, inverted, centerContent, trailingContent, composer,
            cqc.l(changed | 1), defaults);
      return mtc.a;
   }

   /**
    * Slots: icon 1-3, contentDescription 4-6, inverted 7-9, onClick 10-12, modifier 13-15, enabled
    * 16-18, selected 19-21. Defaults 0x10, 0x20 and 0x40 give o87.a, true and false.
    */
   public static final void EditionsReaderNavigationBarButton(yn8 icon, String contentDescription, boolean inverted,
         rr4 onClick, r87 modifier, boolean enabled, boolean selected, q82 composer, int changed, int defaults) {
      int dirty = changed;
      // These three calls throw NullPointerException for a null icon, description or onClick.
      icon.getClass();
      contentDescription.getClass();
      onClick.getClass();
      tu4 composerImpl = (tu4) composer;
      composerImpl.Y(853513391);
      if ((changed & 6) == 0) {
         // Bit 8 of changed selects the composer check for icon: g when clear, i when set. The
         // navigation bar always passes 8.
         dirty = (((changed & 8) == 0 ? composerImpl.g(icon) : composerImpl.i(icon)) ? 4 : 2) | changed;
      }
      if ((changed & 0x30) == 0) {
         dirty |= composerImpl.g(contentDescription) ? 32 : 16;
      }
      if ((changed & 0x180) == 0) {
         dirty |= composerImpl.h(inverted) ? 256 : 128;
      }
      if ((changed & 0xc00) == 0) {
         dirty |= composerImpl.i(onClick) ? 2048 : 1024;
      }
      int modifierDefault = defaults & 0x10;
      r87 currentModifier;
      if (modifierDefault != 0) {
         dirty |= 0x6000;
         currentModifier = modifier;
      } else if ((changed & 0x6000) == 0) {
         currentModifier = modifier;
         dirty |= composerImpl.g(modifier) ? 16384 : 8192;
      } else {
         currentModifier = modifier;
      }
      int enabledDefault = defaults & 0x20;
      if (enabledDefault != 0) {
         dirty |= 0x30000;
      } else if ((0x30000 & changed) == 0) {
         dirty |= composerImpl.h(enabled) ? 131072 : 65536;
      }
      int selectedDefault = defaults & 0x40;
      if (selectedDefault != 0) {
         dirty |= 0x180000;
      } else if ((changed & 0x180000) == 0) {
         dirty |= composerImpl.h(selected) ? 1048576 : 524288;
      }
      // Same test as the bar but over seven slots: every low slot bit set with bit 0 clear gives
      // 0x92492 = 599186.
      if (composerImpl.O(dirty & 1, (0x92493 & dirty) != 599186)) {
         if (modifierDefault != 0) {
            currentModifier = o87.a;
         }
         if (enabledDefault != 0) {
            enabled = true;
         }
         if (selectedDefault != 0) {
            selected = false;
         }
         // For example, selected true gives SELECTED_TINT regardless of inverted. Selected false
         // with inverted true gives wy1.b, and both false give wy1.e.
         long tint = selected ? SELECTED_TINT : inverted ? wy1.b : wy1.e;
         boolean iconEnabled = enabled;
         // The icon lambda is passed through h52.e with key -880292787, and its result becomes
         // x85.a's content argument.
         g52 content = h52.e(-880292787,
               (hs4) (given0, given1) -> EditionsReaderNavigationBarButton$lambda$0(iconEnabled, icon,
                     contentDescription, tint, (q82) given0, (Integer) given1),
               composerImpl);
         int shifted = dirty >> 9;
         // shifted brings the onClick, modifier and enabled slots (bits 10-18) down to bits 1-9,
         // matching x85.a's first three arguments.
         x85.a(onClick, currentModifier, enabled, null, null, content, composerImpl,
               shifted & 0xe | 0x180000 | shifted & 0x70 | shifted & 0x380, 56);
      } else {
         composerImpl.R();
      }
      vp9 scope = composerImpl.s();
      if (scope != null) {
         r87 finalModifier = currentModifier;
         boolean finalEnabled = enabled;
         boolean finalSelected = selected;
         scope.d = (given0, given1) -> EditionsReaderNavigationBarButton$lambda$1(icon, contentDescription, inverted,
               onClick, finalModifier, finalEnabled, finalSelected, changed, defaults, (q82) given0, (Integer) given1);
      }
   }

   private static final mtc EditionsReaderNavigationBarButton$lambda$0(boolean enabled, yn8 icon,
         String contentDescription, long tint, q82 composer, int changed) {
      // For example, changed = 2 makes shouldCompose false, so O receives (0, false); any other
      // low-two-bit value gives true.
      boolean shouldCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      tu4 composerImpl = (tu4) composer;
      if (composerImpl.O(forceFlag, shouldCompose)) {
         // A disabled button keeps its tint but has alpha 0.38 applied through hz1.a on the empty
         // modifier.
         float alpha = enabled ? 1.0F : 0.38F;
         c95.b(icon, contentDescription, hz1.a(o87.a, alpha), tint, composerImpl, 8, 0);
      } else {
         composerImpl.R();
      }
      return mtc.a;
   }

   private static final mtc EditionsReaderNavigationBarButton$lambda$1(yn8 icon, String contentDescription,
         boolean inverted, rr4 onClick, r87 modifier, boolean enabled, boolean selected, int changed, int defaults,
         q82 composer, int force) {
      EditionsReaderNavigationBarButton(icon, contentDescription, inverted, onClick, modifier, enabled, selected,
            composer, cqc.l(changed | 1), defaults);
      return mtc.a;
   }
}
