package fi.selbenix.editions.reader.reflow;

import android.graphics.Path;

import androidx.compose.foundation.layout.b;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import unnamed.an1;
import unnamed.aw2;
import unnamed.bo8;
import unnamed.cqc;
import unnamed.d0c;
import unnamed.ez1;
import unnamed.hs4;
import unnamed.mtc;
import unnamed.o82;
import unnamed.o87;
import unnamed.oy1;
import unnamed.pq;
import unnamed.q82;
import unnamed.qb1;
import unnamed.r87;
import unnamed.rk5;
import unnamed.rq;
import unnamed.tu4;
import unnamed.v73;
import unnamed.vh3;
import unnamed.vm1;
import unnamed.vp9;
import unnamed.wy1;
import unnamed.xm1;
import unnamed.xp8;

public final class EditionsReflowPageInteractionKt
{
    private static final float OUTLINE_WIDTH;
    private static final long OUTLINE_BLUE;
    private static final long OUTLINE_STROKE;
    private static final long OUTLINE_FILL;

    static {
        // OUTLINE_BLUE must be assigned before the two values derived from it with 0.75 and 0.09.
        OUTLINE_WIDTH = 1.5F;
        OUTLINE_BLUE = ez1.d(4278221567L);
        OUTLINE_STROKE = wy1.b(0.75F, OUTLINE_BLUE);
        OUTLINE_FILL = wy1.b(0.09F, OUTLINE_BLUE);
    }

    public static final void EditionsReflowPageOutlines(EditionsReflowPageInteraction interaction, int pageIndex,
            int contentWidth, r87 modifier, q82 composer, int changed, int $default)
    {
        int dirty = changed;
        v73 empty = o82.o;
        tu4 composerImpl = (tu4) composer;
        composerImpl.Y(-805445343);
        // Each parameter owns a bit pair in dirty: interaction 0x6, pageIndex 0x30, contentWidth
        // 0x180, modifier 0xc00. A pair is filled here only when the caller left it zero.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.i(interaction) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.e(pageIndex) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.e(contentWidth) ? 256 : 128;
        }
        int modifierDefault = $default & 8;
        r87 currentModifier;
        // A defaulted modifier marks its pair 0xc00 and is replaced by o87.a below.
        if (modifierDefault != 0) {
            dirty |= 0xc00;
            currentModifier = modifier;
        } else if ((changed & 0xc00) == 0) {
            currentModifier = modifier;
            dirty |= composerImpl.g(modifier) ? 2048 : 1024;
        } else {
            currentModifier = modifier;
        }
        vp9 scope;
        hs4 restart;
        // The body runs unless all four pairs hold their lower value (2, 16, 128, 1024, together
        // 0x492) and bit 0 is clear; in that case R() is called instead.
        if (composerImpl.O(dirty & 1, (dirty & 0x493) != 1170)) {
            if (modifierDefault != 0) {
                currentModifier = o87.a;
            }
            // The outline paths are rebuilt only when the interaction or the page index changes.
            boolean pathsInvalid = composerImpl.g(interaction) | (dirty & 0x70) == 32;
            Object rememberedPaths = composerImpl.L();
            if (pathsInvalid || rememberedPaths == empty) {
                Iterable regions = interaction.regions();
                ArrayList newPaths = new ArrayList<>(oy1.v(regions, 10));
                for (bo8 region : (Iterable<bo8>) regions) {
                    newPaths.add(toPath((ReflowOutline) region.p));
                }
                composerImpl.g0(newPaths);
                rememberedPaths = newPaths;
            }
            List paths = (List) rememberedPaths;
            // Nothing is drawn without regions, and a contentWidth of zero or less would make the
            // scale in drawOutlines divide by zero.
            if (paths.isEmpty() || contentWidth <= 0) {
                // The restart lambda is still registered before returning early, as on the normal
                // path.
                scope = composerImpl.s();
                if (scope != null) {
                    r87 restartModifier = currentModifier;
                    restart = (nextComposer, force) -> restartOutlines(interaction, pageIndex, contentWidth,
                            restartModifier, changed, $default, (q82) nextComposer);
                    scope.d = restart;
                    return;
                }
                return;
            }
            r87 drawModifier = currentModifier.c(b.c);
            // The draw lambda captures contentWidth and paths, so it is rebuilt when the
            // contentWidth pair reads 256 or i(paths) is true.
            boolean drawInvalid = (dirty & 0x380) == 256 | composerImpl.i(paths);
            Object rememberedDraw = composerImpl.L();
            if (drawInvalid || rememberedDraw == empty) {
                rememberedDraw = (Function1) drawScope -> drawOutlines(contentWidth, paths, (vh3) drawScope);
                composerImpl.g0(rememberedDraw);
            }
            an1.a(drawModifier, (Function1) rememberedDraw, composerImpl, 0);
        } else {
            composerImpl.R();
        }
        scope = composerImpl.s();
        if (scope == null) {
            return;
        }
        r87 restartModifier = currentModifier;
        restart = (nextComposer, force) -> restartOutlines(interaction, pageIndex, contentWidth, restartModifier,
                changed, $default, (q82) nextComposer);
        scope.d = restart;
    }

    private static mtc restartOutlines(EditionsReflowPageInteraction interaction, int pageIndex, int contentWidth,
            r87 modifier, int changed, int $default, q82 composer)
    {
        // Re-enters with bit 0 of changed set and the same $default.
        EditionsReflowPageOutlines(interaction, pageIndex, contentWidth, modifier, composer, cqc.l(changed | 1),
                $default);
        return mtc.a;
    }

    private static mtc drawOutlines(int contentWidth, List paths, vh3 drawScope)
    {
        // Scale from content coordinates to the drawn width.
        float scale = Float.intBitsToFloat((int) (drawScope.d() >> 32)) / contentWidth;
        // Dividing by scale offsets the canvas scaling applied below. Example: a drawn width of
        // 720 over a contentWidth of 360 gives scale 2, so the stroke is built at half of
        // b0(OUTLINE_WIDTH).
        d0c stroke = new d0c(drawScope.b0(OUTLINE_WIDTH) / scale, 0.0F, 0, 0, 30);
        vm1 drawContext = drawScope.e0();
        long previousSize = drawContext.d();
        drawContext.a().g();
        try {
            ((xm1) drawContext.a).b(scale, scale, 0L);
            for (xp8 path : (List<xp8>) paths) {
                // Fill first, then stroke, so the stroke lies over the fill.
                vh3.v(drawScope, path, OUTLINE_FILL, null, 60);
                vh3.v(drawScope, path, OUTLINE_STROKE, stroke, 52);
            }
        } finally {
            // Runs even when drawing throws, restoring the size read before g().
            qb1.a(drawContext, previousSize);
        }
        return mtc.a;
    }

    private static final xp8 toPath(ReflowOutline outline)
    {
        pq androidPath = rq.a();
        Path path = androidPath.a;
        for (ReflowOutline.Element element : outline.getElements()) {
            if (element instanceof ReflowOutline.Element.Move) {
                ReflowOutline.Element.Move move = (ReflowOutline.Element.Move) element;
                // Coordinates are doubles narrowed to float.
                path.moveTo((float) move.getPoint().getX(), (float) move.getPoint().getY());
                continue;
            }
            if (element instanceof ReflowOutline.Element.Line) {
                ReflowOutline.Element.Line line = (ReflowOutline.Element.Line) element;
                path.lineTo((float) line.getPoint().getX(), (float) line.getPoint().getY());
                continue;
            }
            if (element instanceof ReflowOutline.Element.Quad) {
                ReflowOutline.Element.Quad quad = (ReflowOutline.Element.Quad) element;
                path.quadTo((float) quad.getControl().getX(), (float) quad.getControl().getY(),
                        (float) quad.getEnd().getX(), (float) quad.getEnd().getY());
                continue;
            }
            if (rk5.b(element, ReflowOutline.Element.Close.INSTANCE)) {
                path.close();
                continue;
            }
            // Any other element kind ends with aw2.a() and a null path.
            aw2.a();
            return null;
        }
        return androidPath;
    }
}
