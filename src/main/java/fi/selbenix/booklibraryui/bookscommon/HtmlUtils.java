/*
 * Parses HTML into a Spanned with custom list rendering. It renames list tags so that
 * Html.fromHtml hands them to RichieListTagHandler, which receives the indent and bullet gap
 * converted from dp to pixels.
 */
package fi.selbenix.booklibraryui.bookscommon;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import fi.selbenix.common.Helpers;

import kotlin.text.StringsKt;

public final class HtmlUtils {
   // Values in dp
   private static final float LIST_INDENT_DP = 24;
   private static final float BULLET_GAP_DP = 8;

   /** Parses HTML, rendering ul/ol/li lists through RichieListTagHandler. */
   public static Spanned parseHtmlWithLists(Context context, String html) {
      String fixedHtml = html;
      // Matching ignores case because the last argument is true. The opening patterns leave out
      // '>', so tags that carry attributes are renamed too. Html.fromHtml passes only tags it does
      // not recognize to its TagHandler, which is why the renamed tags reach RichieListTagHandler.
      fixedHtml = StringsKt.replace(fixedHtml, "<ul", "<richie-ul", true);
      fixedHtml = StringsKt.replace(fixedHtml, "</ul>", "</richie-ul>", true);
      fixedHtml = StringsKt.replace(fixedHtml, "<ol", "<richie-ol", true);
      fixedHtml = StringsKt.replace(fixedHtml, "</ol>", "</richie-ol>", true);
      fixedHtml = StringsKt.replace(fixedHtml, "<li", "<richie-li", true);
      fixedHtml = StringsKt.replace(fixedHtml, "</li>", "</richie-li>", true);

      // The int casts drop any fractional pixel from the converted sizes.
      Spanned result = Html.fromHtml(fixedHtml, Html.FROM_HTML_MODE_LEGACY, null, new RichieListTagHandler(
         (int) Helpers.convertDpToPixels(context, LIST_INDENT_DP),
         (int) Helpers.convertDpToPixels(context, BULLET_GAP_DP)
      ));
      return result;
   }
}
