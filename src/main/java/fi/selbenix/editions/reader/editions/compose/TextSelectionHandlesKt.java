package fi.selbenix.editions.reader.editions.compose;

import android.graphics.Path;
import android.graphics.RectF;

import fi.selbenix.editions.reader.model.PageTextModel;

import java.util.List;

import unnamed.aw2;
import unnamed.mi5;
import unnamed.my1;
import unnamed.ny1;
import unnamed.pq;
import unnamed.pq9;
import unnamed.px3;
import unnamed.rq;
import unnamed.vh3;
import unnamed.xp8;

/**
 * Builds and draws the two selection handles.
 */
public final class TextSelectionHandlesKt {
   private static final float TEXT_SELECTION_HANDLE_SIZE = 25.0F;

   public static final List<TextSelectionHandle> selectionHandles(PageTextModel model, mi5 pageViewport) {
      model.getClass();
      pageViewport.getClass();
      return selectionHandles(model.selectionRects(pageViewport));
   }

   public static final void drawTextSelectionHandle_xwkQ0AY(vh3 drawScope, TextSelectionHandle handle, float f,
         float f1, long color) {
      drawScope.getClass();
      handle.getClass();
      // The handle is drawn as this oval plus one filled square corner.
      pq9 iconRect = handle.iconRect(f, f1);
      TextSelectionEdge edge = handle.getEdge();
      // Square corner that points at the selection edge
      pq9 cornerRect;
      // Start fills from the point returned by c() to the icon's right and top; End fills from its
      // left and top to that point.
      switch (edge) {
         case Start:
            cornerRect = new pq9(Float.intBitsToFloat((int) (iconRect.c() >> 32)), iconRect.b, iconRect.c,
                  Float.intBitsToFloat((int) (iconRect.c() & 0xffffffffL)));
            break;
         case End:
            cornerRect = new pq9(iconRect.a, iconRect.b, Float.intBitsToFloat((int) (iconRect.c() >> 32)),
                  Float.intBitsToFloat((int) (iconRect.c() & 0xffffffffL)));
            break;
         default:
            aw2.a();
            return;
      }
      pq path = rq.a();
      xp8.a(path, cornerRect);
      // The RectF is created once and then reused for later ovals.
      RectF ovalRect = path.b;
      if (ovalRect == null) {
         ovalRect = new RectF();
         path.b = ovalRect;
      }
      ovalRect.set(iconRect.a, iconRect.b, iconRect.c, iconRect.d);
      Path androidPath = path.a;
      RectF oval = path.b;
      oval.getClass();
      // The oval goes into the same path as the corner rectangle, so both draw in one fill.
      androidPath.addOval(oval, Path.Direction.CCW);
      vh3.v(drawScope, path, color, null, 60);
   }

   public static final float getTEXT_SELECTION_HANDLE_SIZE() {
      return TEXT_SELECTION_HANDLE_SIZE;
   }

   /**
    * An empty list yields px3.o and no handles. The start handle sits at the first rect's
    * left-bottom and the end handle at the last rect's right-bottom; with one rect both come from
    * it.
    */
   public static final List<TextSelectionHandle> selectionHandles(List<pq9> rects) {
      rects.getClass();
      pq9 first = (pq9) my1.O(rects);
      if (first == null) {
         return px3.o;
      }
      TextSelectionHandle[] handles = new TextSelectionHandle[2];
      pq9 last = (pq9) my1.T(rects);
      TextSelectionEdge startEdge = TextSelectionEdge.Start;
      float left = first.a;
      float bottom = first.d;
      // Packs x and y into a single offset value
      long startOffset = (long) Float.floatToRawIntBits(left) << 32 | Float.floatToRawIntBits(bottom) & 0xffffffffL;
      handles[0] = new TextSelectionHandle(startEdge, startOffset, null);
      TextSelectionEdge endEdge = TextSelectionEdge.End;
      float right = last.c;
      float lastBottom = last.d;
      // The 0xffffffffL mask stops a negative y from sign-extending over x; y = -1f has bits
      // 0xBF800000, which would otherwise set all 32 high bits.
      long endOffset = (long) Float.floatToRawIntBits(right) << 32 | Float.floatToRawIntBits(lastBottom) & 0xffffffffL;
      handles[1] = new TextSelectionHandle(endEdge, endOffset, null);
      return ny1.k(handles);
   }
}
