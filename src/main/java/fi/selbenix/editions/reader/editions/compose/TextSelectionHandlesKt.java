package fi.selbenix.editions.reader.editions.compose;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.AndroidPath_androidKt;
import androidx.compose.ui.graphics.Path;
import androidx.compose.ui.graphics.drawscope.DrawScope;

import fi.selbenix.editions.reader.model.PageTextModel;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

/**
 * Builds and draws the two selection handles.
 */
public final class TextSelectionHandlesKt {
   private static final float TEXT_SELECTION_HANDLE_SIZE = 25.0F;

   public static final List<TextSelectionHandle> selectionHandles(PageTextModel model, IntRange pageViewport) {
      model.getClass();
      pageViewport.getClass();
      return selectionHandles(model.selectionRects(pageViewport));
   }

   public static final void drawTextSelectionHandle(DrawScope drawScope, TextSelectionHandle handle, float scale,
         float handleSize, long color) {
      drawScope.getClass();
      handle.getClass();
      // The handle is drawn as this oval plus one filled square corner.
      Rect iconRect = handle.iconRect(scale, handleSize);
      TextSelectionEdge edge = handle.getEdge();
      // Square corner that points at the selection edge
      Rect cornerRect;
      // Start fills from the icon's centre to its right and top; End fills from its
      // left and top to that point.
      switch (edge) {
         case Start:
            cornerRect = new Rect((iconRect.getLeft() + iconRect.getRight()) / 2, iconRect.getTop(), iconRect.getRight(),
                  (iconRect.getTop() + iconRect.getBottom()) / 2);
            break;
         case End:
            cornerRect = new Rect(iconRect.getLeft(), iconRect.getTop(), (iconRect.getLeft() + iconRect.getRight()) / 2,
                  (iconRect.getTop() + iconRect.getBottom()) / 2);
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }
      Path path = AndroidPath_androidKt.Path();
      path.addRect(cornerRect, Path.Direction.CounterClockwise);
      // The oval goes into the same path as the corner rectangle, so both draw in one fill.
      path.addOval(iconRect, Path.Direction.CounterClockwise);
      ComposeFromJava.drawPath(drawScope, path, color, null);
   }

   public static final float getTEXT_SELECTION_HANDLE_SIZE() {
      return TEXT_SELECTION_HANDLE_SIZE;
   }

   /**
    * An empty list yields no handles. The start handle sits at the first rect's
    * left-bottom and the end handle at the last rect's right-bottom; with one rect both come from
    * it.
    */
   public static final List<TextSelectionHandle> selectionHandles(List<Rect> rects) {
      rects.getClass();
      Rect first = CollectionsKt.firstOrNull(rects);
      if (first == null) {
         return CollectionsKt.emptyList();
      }
      TextSelectionHandle[] handles = new TextSelectionHandle[2];
      Rect last = CollectionsKt.last(rects);
      TextSelectionEdge startEdge = TextSelectionEdge.Start;
      float left = first.getLeft();
      float bottom = first.getBottom();
      // Packs x and y into a single offset value
      long startOffset = (long) Float.floatToRawIntBits(left) << 32 | Float.floatToRawIntBits(bottom) & 0xffffffffL;
      handles[0] = TextSelectionHandle.at(startEdge, startOffset);
      TextSelectionEdge endEdge = TextSelectionEdge.End;
      float right = last.getRight();
      float lastBottom = last.getBottom();
      // The 0xffffffffL mask stops a negative y from sign-extending over x; y = -1f has bits
      // 0xBF800000, which would otherwise set all 32 high bits.
      long endOffset = (long) Float.floatToRawIntBits(right) << 32 | Float.floatToRawIntBits(lastBottom) & 0xffffffffL;
      handles[1] = TextSelectionHandle.at(endEdge, endOffset);
      return CollectionsKt.listOf(handles);
   }
}
