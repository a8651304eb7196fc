/*
 * Draws the outlines of a page's interaction regions as a Compose canvas layer. Each region's
 * ReflowOutline becomes an Android path, and the list of paths is remembered across recompositions
 * and rebuilt when the interaction or the page index changes. Drawing scales the canvas from
 * contentWidth units to the drawn width, then paints each path with a faint fill followed by a
 * stronger stroke, both taken from one base color. With no regions or a non-positive contentWidth
 * nothing is drawn, though the restart scope is still registered.
 */
package fi.selbenix.editions.reader.reflow;

import android.graphics.Path;

import androidx.compose.foundation.CanvasKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.Stroke;

import fi.selbenix.editions.reader.editions.compose.ComposeFromJava;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EditionsReflowPageInteractionKt
{
    private static final float OUTLINE_WIDTH;
    private static final long OUTLINE_BLUE;
    private static final long OUTLINE_STROKE;
    private static final long OUTLINE_FILL;

    static {
        // The width is in dp and is converted with toPx when drawing; the fill and the stroke
        // share the base color at alphas of 0.09 and 0.75.
        OUTLINE_WIDTH = 1.5F;
        OUTLINE_BLUE = ColorKt.Color(4278221567L);
        OUTLINE_STROKE = ComposeFromJava.withAlpha(OUTLINE_BLUE, 0.75F);
        OUTLINE_FILL = ComposeFromJava.withAlpha(OUTLINE_BLUE, 0.09F);
    }

    /**
     * changed carries a two-bit field per parameter, with masks 6, 0x30, 0x180 and 0xc00 for
     * interaction, pageIndex, contentWidth and modifier. Bit 8 of defaultParameterBits means the
     * caller left modifier at its default.
     */
    public static final void EditionsReflowPageOutlines(EditionsReflowPageInteraction interaction, int pageIndex,
            int contentWidth, Modifier modifier, Composer composer, int changed, int defaultParameterBits)
    {
        int dirty = changed;
        Object empty = Composer.Companion.getEmpty();
        Composer composerImpl = composer.startRestartGroup(-805445343);
        // A zero pair means the caller could not say whether the value changed, so the composer is
        // asked. Example: an interaction reported as changed gives 4 and an unchanged one gives 2,
        // so dirty & 6 becomes 4 or 2.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changedInstance(interaction) ? 4 : 2) | changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changed(pageIndex) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composerImpl.changed(contentWidth) ? 256 : 128;
        }
        int modifierDefault = defaultParameterBits & 8;
        Modifier currentModifier;
        // A defaulted modifier marks its pair 0xc00 and is replaced by Modifier.Companion below.
        if (modifierDefault != 0) {
            dirty |= 0xc00;
            currentModifier = modifier;
        } else if ((changed & 0xc00) == 0) {
            currentModifier = modifier;
            dirty |= composerImpl.changed(modifier) ? 2048 : 1024;
        } else {
            currentModifier = modifier;
        }
        ScopeUpdateScope scope;
        Function2 restart;
        // The body runs unless all four pairs hold their lower value (2, 16, 128, 1024, together
        // 0x492) and bit 0 is clear; in that case skipToGroupEnd() is called instead.
        if (composerImpl.shouldExecute((dirty & 0x493) != 1170, dirty & 1)) {
            if (modifierDefault != 0) {
                currentModifier = Modifier.Companion;
            }
            // The outline paths are rebuilt only when the interaction or the page index changes.
            boolean pathsInvalid = composerImpl.changed(interaction) | (dirty & 0x70) == 32;
            Object rememberedPaths = composerImpl.rememberedValue();
            if (pathsInvalid || rememberedPaths == empty) {
                Iterable regions = interaction.regions();
                // The list is presized to the region count when regions is a Collection and to 10
                // otherwise. Only the second item of each Pair, the outline, is read.
                ArrayList newPaths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(regions, 10));
                for (Pair region : (Iterable<Pair>) regions) {
                    newPaths.add(toPath((ReflowOutline) region.getSecond()));
                }
                composerImpl.updateRememberedValue(newPaths);
                rememberedPaths = newPaths;
            }
            List paths = (List) rememberedPaths;
            // Returning here also keeps drawOutlines from dividing by a zero or negative
            // contentWidth. The restart lambda is still set, so a later recomposition that has
            // both paths and a width can draw.
            if (paths.isEmpty() || contentWidth <= 0) {
                scope = composerImpl.endRestartGroup();
                if (scope != null) {
                    Modifier restartModifier = currentModifier;
                    restart = (nextComposer, force) -> restartOutlines(interaction, pageIndex, contentWidth,
                            restartModifier, changed, defaultParameterBits, (Composer) nextComposer);
                    scope.updateScope(restart);
                    return;
                }
                return;
            }
            // fillMaxSize is chained after the caller's modifier, so the canvas covers whatever
            // space that modifier leaves.
            Modifier drawModifier = currentModifier.then(SizeKt.fillMaxSize(Modifier.Companion, 1.0F));
            // The draw lambda captures contentWidth and paths, so it is rebuilt when the
            // contentWidth pair reads 256 or changedInstance(paths) is true.
            boolean drawInvalid = (dirty & 0x380) == 256 | composerImpl.changedInstance(paths);
            Object rememberedDraw = composerImpl.rememberedValue();
            if (drawInvalid || rememberedDraw == empty) {
                rememberedDraw = (Function1) drawScope -> drawOutlines(contentWidth, paths, (DrawScope) drawScope);
                composerImpl.updateRememberedValue(rememberedDraw);
            }
            CanvasKt.Canvas(drawModifier, (Function1) rememberedDraw, composerImpl, 0);
        } else {
            composerImpl.skipToGroupEnd();
        }
        scope = composerImpl.endRestartGroup();
        if (scope == null) {
            return;
        }
        Modifier restartModifier = currentModifier;
        // The restart lambda replays this call with the same arguments and the caller's original
        // changed flags, not with dirty.
        restart = (nextComposer, force) -> restartOutlines(interaction, pageIndex, contentWidth, restartModifier,
                changed, defaultParameterBits, (Composer) nextComposer);
        scope.updateScope(restart);
    }

    private static Unit restartOutlines(EditionsReflowPageInteraction interaction, int pageIndex, int contentWidth,
            Modifier modifier, int changed, int defaultParameterBits, Composer composer)
    {
        // Re-enters with bit 0 of changed set and the same defaultParameterBits.
        EditionsReflowPageOutlines(interaction, pageIndex, contentWidth, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                defaultParameterBits);
        return Unit.INSTANCE;
    }

    /**
     * The width comes from the upper 32 bits of the packed size, where Compose stores the width as
     * float bits. The height is not read, so the scaling is uniform and set by the width alone.
     */
    private static Unit drawOutlines(int contentWidth, List paths, DrawScope drawScope)
    {
        // Scale from content coordinates to the drawn width.
        float scale = Float.intBitsToFloat((int) (ComposeFromJava.size(drawScope) >> 32)) / contentWidth;
        // Dividing by scale offsets the canvas scaling applied below. Example: a drawn width of
        // 720 over a contentWidth of 360 gives scale 2, so the stroke is built at half of
        // toPx(OUTLINE_WIDTH).
        Stroke stroke = ComposeFromJava.stroke(ComposeFromJava.toPx(drawScope, OUTLINE_WIDTH) / scale);
        DrawContext drawContext = drawScope.getDrawContext();
        // The size and the canvas state are saved before scaling so the transform does not carry
        // over to later drawing in the same scope.
        long previousSize = ComposeFromJava.size(drawContext);
        drawContext.getCanvas().save();
        try {
            ComposeFromJava.scale(drawContext.getTransform(), scale, scale);
            // Each path gets its fill first and then its stroke, so the outline is painted over
            // the edge of the fill.
            for (AndroidPath path : (List<AndroidPath>) paths) {
                ComposeFromJava.drawPath(drawScope, path, OUTLINE_FILL, null);
                ComposeFromJava.drawPath(drawScope, path, OUTLINE_STROKE, stroke);
            }
        } finally {
            // Runs even when drawing throws, restoring the size read before save().
            drawContext.getCanvas().restore();
            ComposeFromJava.setSize(drawContext, previousSize);
        }
        return Unit.INSTANCE;
    }

    /**
     * Replays the outline's elements in order onto the path inside the AndroidPath, narrowing each
     * double coordinate to float; an outline with no elements gives an empty path.
     */
    private static final AndroidPath toPath(ReflowOutline outline)
    {
        AndroidPath androidPath = (AndroidPath) AndroidPath_androidKt.Path();
        Path path = androidPath.getInternalPath();
        for (ReflowOutline.Element element : outline.getElements()) {
            if (element instanceof ReflowOutline.Element.Move) {
                ReflowOutline.Element.Move move = (ReflowOutline.Element.Move) element;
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
            // Close is a single shared instance, so it is matched by equality rather than by type.
            if (Intrinsics.areEqual(element, ReflowOutline.Element.Close.INSTANCE)) {
                path.close();
                continue;
            }
            // Any other element kind ends with a NoWhenBranchMatchedException.
            throw new NoWhenBranchMatchedException();
        }
        return androidPath;
    }
}
