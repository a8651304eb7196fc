/*
 * Static helpers give the books screens a shared look and behaviour: a themed bottom sheet dialog,
 * popup menu colours and font, action bar wiring, sizing of the table-of-contents list inside a
 * DrawerLayout, and two ways of filling a TextView (HTML with links, or plain text with
 * auto-links). The dialog width and the TOC list width both follow the fullWidthTocView boolean
 * resource, so that one value switches both between full width and a fixed width.
 */
package fi.selbenix.booklibraryui.bookscommon;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import fi.kaleva.android.R;
import fi.selbenix.booklibraryui.PopupMenuBuilder;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booklibraryui.books.ActionBarViewHolder;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UiUtils {
   /**
    * Builds an expanded bottom sheet dialog. It uses the theme's bottomSheetDialogTheme attribute
    * and falls back to the light design bottom sheet theme when the current theme does not define
    * that attribute.
    */
   public static BottomSheetDialog bottomSheetDialog(Context context) {
      int bottomSheetDialogTheme = 0;
      TypedValue outValue = new TypedValue();
      // Passing true resolves references, so resourceId holds the final style id and not an
      // attribute reference.
      if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
         bottomSheetDialogTheme = outValue.resourceId;
      } else {
         bottomSheetDialogTheme = R.style.Theme_Design_Light_BottomSheetDialog;
      }

      BottomSheetDialog dialog = new BottomSheetDialog(context, bottomSheetDialogTheme);

      // Starts out as fully expanded
      dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

      final Resources res = context.getResources();
      // When the TOC is not full width, the sheet's width is capped at audiobooksTocViewWidth;
      // otherwise no maximum width is set.
      if (!res.getBoolean(fi.selbenix.booklibraryui.R.bool.fullWidthTocView)) {
         dialog.getBehavior().setMaxWidth(res.getDimensionPixelSize(fi.selbenix.booklibraryui.R.dimen.audiobooksTocViewWidth));
      }
      return dialog;
   }

   /**
    * A square display counts as portrait, because equal sides are not greater.
    */
   public static boolean isLandscape(int displayWidth, int displayHeight) {
      return displayWidth > displayHeight;
   }

   public static void applyDefaults(PopupMenuBuilder menuBuilder) {
      ColorProvider colorProvider = ColorProvider.INSTANCE;
      menuBuilder.setIconTint(colorProvider.getPrimaryDarkColor());
      menuBuilder.setTextColor(colorProvider.getPrimaryDarkColor());
      menuBuilder.setTypeface(FontProvider.INSTANCE.getPopupMenuFont());
   }

   /**
    * Views are looked up in contentView, not in actionBarContainer. The three ids must exist
    * there, or the setOnClickListener and setVisibility calls throw NullPointerException.
    */
   public static ActionBarViewHolder configureActionBar(
         View actionBarContainer,
         View contentView,
         Function1<? super View, Unit> backButtonClickedListener,
         Function1<? super View, Unit> themeButtonClickedListener
   ) {
      Resources res = actionBarContainer.getContext().getResources();

      float elevation = res.getDimension(fi.selbenix.booklibraryui.R.dimen.books_action_bar_elevation);
      ViewCompat.setElevation(actionBarContainer, elevation);

      ImageButton backButton = contentView.findViewById(fi.selbenix.booklibraryui.R.id.tocButton);
      // The method reference adapts the Kotlin function to View.OnClickListener and discards its
      // Unit result.
      backButton.setOnClickListener(backButtonClickedListener::invoke);

      TextView titleLabel = contentView.findViewById(fi.selbenix.booklibraryui.R.id.bookTitleLabel);
      if (res.getBoolean(fi.selbenix.booklibraryui.R.bool.showTitleInActionBar)) {
         titleLabel.setVisibility(View.VISIBLE);
      } else {
         // INVISIBLE keeps the title's space in the layout, whereas GONE would remove it.
         titleLabel.setVisibility(View.INVISIBLE);
      }

      TextView themeButton = contentView.findViewById(fi.selbenix.booklibraryui.R.id.themeButton);
      themeButton.setOnClickListener(themeButtonClickedListener::invoke);

      return new ActionBarViewHolder(
            actionBarContainer,
            backButton,
            titleLabel,
            themeButton
      );
   }

   /**
    * Sizes the list as a left drawer: full width or 384 dp depending on fullWidthTocView, always
    * full height, and without dividers. The list is given DrawerLayout.LayoutParams, which suit a
    * list whose parent is a DrawerLayout.
    */
   public static void configureTocView(ListView tocView) {
      Context context = tocView.getContext();
      Resources res = context.getResources();
      tocView.setDividerHeight(0);

      int tocWidth;
      if (res.getBoolean(fi.selbenix.booklibraryui.R.bool.fullWidthTocView)) {
         tocWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      } else {
         tocWidth = (int)Helpers.convertDpToPixels(context, 384);
      }

      DrawerLayout.LayoutParams tocViewLayoutParams = new DrawerLayout.LayoutParams(tocWidth, ViewGroup.LayoutParams.MATCH_PARENT);
      // Gravity.LEFT is an absolute side, so the drawer stays on the left in right-to-left
      // layouts.
      tocViewLayoutParams.gravity = Gravity.LEFT;
      tocView.setLayoutParams(tocViewLayoutParams);
   }

   /**
    * If the list-aware parser throws any exception, the error is logged and the plain
    * Html.fromHtml result is shown instead. Lists then lose their custom indentation, but the text
    * still appears.
    */
   public static void setHtmlText(TextView textView, String html) {
      // A zero auto-link mask stops setText from running Linkify, which would otherwise replace
      // the link spans that come from the HTML. LinkMovementMethod makes those spans respond to
      // taps.
      textView.setAutoLinkMask(0);
      textView.setMovementMethod(LinkMovementMethod.getInstance());

      Spanned spanned;
      try {
         Context context = textView.getContext();

         spanned = HtmlUtils.parseHtmlWithLists(context, html);
      } catch (Exception exception) {
         Log.error(exception);
         spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
      }
      textView.setText(spanned);
   }

   public static void setTextWithAutoLinks(TextView textView, String text) {
      // The movement method that setHtmlText may have set is cleared. The link mask is applied
      // when the text is set.
      textView.setMovementMethod(null);
      // Only web URLs and email addresses become links; phone numbers and map addresses stay plain
      // text.
      textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
      textView.setText(text);
   }
}
