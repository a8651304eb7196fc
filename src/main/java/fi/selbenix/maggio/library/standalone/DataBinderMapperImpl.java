/*
 * Answers the data-binding framework's lookups for this module: it turns numeric ids into property
 * names, turns layout tags into layout ids, and builds bindings for layouts. The two layout tables
 * it owns are empty, so getLayoutId resolves every tag to 0 and both getDataBinder overloads
 * return null, while collectDependencies hands back two other mappers as its dependencies. Name
 * lookups read the static table in InnerBrLookup, which is filled once when that nested class is
 * initialized and is only read afterwards. Every method reads static state alone, so no call order
 * is needed and any instance answers the same as any other.
 */
package fi.selbenix.maggio.library.standalone;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Declares no instance fields, so all behaviour comes from the static tables and the two nested
 * holder classes below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * As a nested class it is initialized, and its table built, on the first access to sKeys (in
   * practice the first convertBrIdToString call) rather than when the outer class loads.
   */
  public static class InnerBrLookup {

    /**
     * The capacity of 229 matches the entries put below, keys 0 through 228 with no gaps, so the
     * array does not need to grow while it is filled. Putting the same key twice would overwrite
     * the earlier name, and any id outside 0..228 has no entry.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(229);

    static {
      // Id 0 holds "_all" and the remaining names follow in ascending name order, one key each.
      // The order of the puts does not affect lookups, but a new entry must take an unused key or
      // it replaces an existing name.
      sKeys.put(0, "_all");
      sKeys.put(1, "accentColor");
      sKeys.put(2, "actionBarButtonTintColor");
      sKeys.put(3, "actionBarLabelButtonColor");
      sKeys.put(4, "actionBarLabelButtonFont");
      sKeys.put(5, "actionBarTitleFont");
      sKeys.put(6, "alertMessageFont");
      sKeys.put(7, "audiobooksTotalTimeRemaining");
      sKeys.put(8, "backgroundBorderColor");
      sKeys.put(9, "bookActionsMenuItemFont");
      sKeys.put(10, "bookActionsMenuItemTintColor");
      sKeys.put(11, "bookCoverLoadingBackgroundColor");
      sKeys.put(12, "bookDetailDetailColor");
      sKeys.put(13, "bookDetailTitleColor");
      sKeys.put(14, "bookDetailsBackgroundBottomColor");
      sKeys.put(15, "bookDetailsBackgroundTopColor");
      sKeys.put(16, "bookDetailsBookAuthorColor");
      sKeys.put(17, "bookDetailsBookTitleColor");
      sKeys.put(18, "bookDetailsReviewBackgroundColor");
      sKeys.put(19, "bookDetailsTextColor");
      sKeys.put(20, "bookListItemAuthorFont");
      sKeys.put(21, "bookListItemCoverOverlayTitleFont");
      sKeys.put(22, "bookListItemRatingNotRatedColor");
      sKeys.put(23, "bookListItemRatingRatedColor");
      sKeys.put(24, "bookListItemTextColor");
      sKeys.put(25, "bookListItemTitleFont");
      sKeys.put(26, "borderBackground");
      sKeys.put(27, "bottomTabBarItemFont");
      sKeys.put(28, "buttonBackgroundColor");
      sKeys.put(29, "buttonDisabledColor");
      sKeys.put(30, "buttonSelector");
      sKeys.put(31, "buttonSelectorEmptyLibrary");
      sKeys.put(32, "buttonSelectorSmall");
      sKeys.put(33, "buttonSelectorSmallInverted");
      sKeys.put(34, "buttonTitle");
      sKeys.put(35, "buttonTitleInverted");
      sKeys.put(36, "categoryListDividerColor");
      sKeys.put(37, "categoryListItemColor");
      sKeys.put(38, "categoryListItemFont");
      sKeys.put(39, "categoryListTitleFont");
      sKeys.put(40, "circleShape");
      sKeys.put(41, "circularProgress");
      sKeys.put(42, "compositionItemBookAuthorColor");
      sKeys.put(43, "compositionItemBookAuthorFont");
      sKeys.put(44, "compositionItemBookTitleColor");
      sKeys.put(45, "compositionItemBookTitleFont");
      sKeys.put(46, "compositionItemDefaultTextColor");
      sKeys.put(47, "compositionItemDescriptionColor");
      sKeys.put(48, "compositionItemDescriptionFont");
      sKeys.put(49, "compositionItemPodcastEpisodeCountColor");
      sKeys.put(50, "compositionItemTitleColor");
      sKeys.put(51, "compositionItemTitleFont");
      sKeys.put(52, "compositionItemTitleSmallColor");
      sKeys.put(53, "compositionListFeatureItemGradient");
      sKeys.put(54, "defaultActionBarBackgroundColor");
      sKeys.put(55, "defaultActionBarTitleColor");
      sKeys.put(56, "detailAuthorFont");
      sKeys.put(57, "detailBottomDetailTextFont");
      sKeys.put(58, "detailBottomDetailTitleFont");
      sKeys.put(59, "detailButtonFont");
      sKeys.put(60, "detailCoverBackgroundGradient");
      sKeys.put(61, "detailDescriptionFont");
      sKeys.put(62, "detailDownloadProgressBorderColor");
      sKeys.put(63, "detailDownloadProgressCircleColor");
      sKeys.put(64, "detailItemDivider");
      sKeys.put(65, "detailItemDividerColor");
      sKeys.put(66, "detailRateBookTitleFont");
      sKeys.put(67, "detailReviewCountColor");
      sKeys.put(68, "detailReviewCountFont");
      sKeys.put(69, "detailReviewFont");
      sKeys.put(70, "detailReviewTitleFont");
      sKeys.put(71, "detailSecondaryButtonBackground");
      sKeys.put(72, "detailSecondaryButtonContentFont");
      sKeys.put(73, "detailSecondaryButtonFont");
      sKeys.put(74, "detailSecondaryDownload");
      sKeys.put(75, "detailSecondaryGradient");
      sKeys.put(76, "detailSecondaryGradientEnd");
      sKeys.put(77, "detailSecondaryGradientStart");
      sKeys.put(78, "detailSecondaryReadingList");
      sKeys.put(79, "detailSongItemArtistFont");
      sKeys.put(80, "detailSongItemTitleFont");
      sKeys.put(81, "detailTitleFont");
      sKeys.put(82, "detailUpcomingTitleColor");
      sKeys.put(83, "detailUpcomingTitleFont");
      sKeys.put(84, "dragHandleTintColor");
      sKeys.put(85, "editModeButtonFont");
      sKeys.put(86, "editModeDelete");
      sKeys.put(87, "editModeDeleteSelector");
      sKeys.put(88, "editModeSelectAll");
      sKeys.put(89, "editModeSelectAllSelector");
      sKeys.put(90, "emptyLibraryButtonBackgroundColor");
      sKeys.put(91, "emptyLibraryButtonTextColor");
      sKeys.put(92, "emptyLibraryDescriptionColor");
      sKeys.put(93, "emptyLibraryTitle");
      sKeys.put(94, "filterListItemBackgroundColor");
      sKeys.put(95, "filterListItemBackgroundSelectedColor");
      sKeys.put(96, "invertedButtonBackground");
      sKeys.put(97, "invertedButtonBackgroundPressed");
      sKeys.put(98, "invertedButtonText");
      sKeys.put(99, "libraryEditModeDeleteButtonBackgroundDefaultColor");
      sKeys.put(100, "libraryEditModeDeleteButtonBackgroundDisabledColor");
      sKeys.put(101, "libraryEditModeDeleteButtonBackgroundPressedColor");
      sKeys.put(102, "libraryEditModeDeleteButtonBackgroundStrokeDefaultColor");
      sKeys.put(103, "libraryEditModeDeleteButtonBackgroundStrokeDisabledColor");
      sKeys.put(104, "libraryEditModeDeleteButtonBackgroundStrokePressedColor");
      sKeys.put(105, "libraryEditModeDeleteButtonTextDefaultColor");
      sKeys.put(106, "libraryEditModeDeleteButtonTextDisabledColor");
      sKeys.put(107, "libraryEditModeDeleteButtonTextPressedColor");
      sKeys.put(108, "libraryEditModeSelectAllButtonBackgroundDefaultColor");
      sKeys.put(109, "libraryEditModeSelectAllButtonBackgroundDisabledColor");
      sKeys.put(110, "libraryEditModeSelectAllButtonBackgroundPressedColor");
      sKeys.put(111, "libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor");
      sKeys.put(112, "libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor");
      sKeys.put(113, "libraryEditModeSelectAllButtonBackgroundStrokePressedColor");
      sKeys.put(114, "libraryEditModeSelectAllButtonTextDefaultColor");
      sKeys.put(115, "libraryEditModeSelectAllButtonTextDisabledColor");
      sKeys.put(116, "libraryEditModeSelectAllButtonTextPressedColor");
      sKeys.put(117, "libraryEmptyLibraryButtonFont");
      sKeys.put(118, "libraryEmptyLibraryDescriptionFont");
      sKeys.put(119, "librarySelectedItemOverlayBackgroundColor");
      sKeys.put(120, "mainBackgroundColor");
      sKeys.put(121, "miniplayerBackgroundColor");
      sKeys.put(122, "miniplayerButtonTint");
      sKeys.put(123, "miniplayerRemainingFont");
      sKeys.put(124, "miniplayerRemainingFontSize");
      sKeys.put(125, "miniplayerTextColor");
      sKeys.put(126, "miniplayerTitleFont");
      sKeys.put(127, "miniplayerTitleFontSize");
      sKeys.put(128, "musicItemPlayedTextColor");
      sKeys.put(129, "musicItemTextColor");
      sKeys.put(130, "playerAuthorFont");
      sKeys.put(131, "playerCoverBackgroundGradient");
      sKeys.put(132, "playerDarkTintColor");
      sKeys.put(133, "playerMainTintColor");
      sKeys.put(134, "playerNoConnectionBackgroundColor");
      sKeys.put(135, "playerNoConnectionColor");
      sKeys.put(136, "playerPlayerBackgroundColor");
      sKeys.put(137, "playerSecondaryFont");
      sKeys.put(138, "playerSeekBar");
      sKeys.put(139, "playerSeekBarFont");
      sKeys.put(140, "playerSeekBarProgressBackgroundTintColor");
      sKeys.put(141, "playerSeekBarProgressTintColor");
      sKeys.put(142, "playerSeekBarThumbTintColor");
      sKeys.put(143, "playerSheetBackground");
      sKeys.put(144, "playerSheetListItemBigFont");
      sKeys.put(145, "playerSheetListItemFont");
      sKeys.put(146, "playerSheetText");
      sKeys.put(147, "playerSleepTimerOffColor");
      sKeys.put(148, "playerSleepTimerOnColor");
      sKeys.put(149, "playerTitleFont");
      sKeys.put(150, "playerTocBackgroundColor");
      sKeys.put(151, "playerTocEntryDurationFont");
      sKeys.put(152, "playerTocEntryNotPlayableColor");
      sKeys.put(153, "playerTocEntryProgressBarBackgroundTintColor");
      sKeys.put(154, "playerTocEntryProgressBarTintColor");
      sKeys.put(155, "playerTocEntrySelectedBackgroundColor");
      sKeys.put(156, "playerTocEntrySelectedColor");
      sKeys.put(157, "playerTocEntryTitleFont");
      sKeys.put(158, "playerTocEntryUnselectedColor");
      sKeys.put(159, "playerTocProgressHeaderProgress");
      sKeys.put(160, "playerTocProgressHeaderProgressColor");
      sKeys.put(161, "playerTocProgressHeaderRemaining");
      sKeys.put(162, "playerTocProgressHeaderRemainingColor");
      sKeys.put(163, "podcastEpisodeCountFont");
      sKeys.put(164, "podcastListAlternateBackgroundColor");
      sKeys.put(165, "podcastListMainBackgroundColor");
      sKeys.put(166, "podcastListTextColor");
      sKeys.put(167, "popupMenuFont");
      sKeys.put(168, "primaryColor");
      sKeys.put(169, "primaryDarkColor");
      sKeys.put(170, "progressOverlayText");
      sKeys.put(171, "progressUnitFont");
      sKeys.put(172, "progressValueFont");
      sKeys.put(173, "ratingFont");
      sKeys.put(174, "readerThemeBlackAuxiliaryViewBackgroundColor");
      sKeys.put(175, "readerThemeBlackButtonBorderColor");
      sKeys.put(176, "readerThemeBlackControlTintColor");
      sKeys.put(177, "readerThemeBlackInactiveColor");
      sKeys.put(178, "readerThemeBlackPageColor");
      sKeys.put(179, "readerThemeBlackSelectedButtonBorderColor");
      sKeys.put(180, "readerThemeBlackTextColor");
      sKeys.put(181, "readerThemeBlackTocEntryTitleColor");
      sKeys.put(182, "readerThemeDarkAuxiliaryViewBackgroundColor");
      sKeys.put(183, "readerThemeDarkButtonBorderColor");
      sKeys.put(184, "readerThemeDarkControlTintColor");
      sKeys.put(185, "readerThemeDarkInactiveColor");
      sKeys.put(186, "readerThemeDarkPageColor");
      sKeys.put(187, "readerThemeDarkSelectedButtonBorderColor");
      sKeys.put(188, "readerThemeDarkTextColor");
      sKeys.put(189, "readerThemeDarkTocEntryTitleColor");
      sKeys.put(190, "readerThemeSepiaAuxiliaryViewBackgroundColor");
      sKeys.put(191, "readerThemeSepiaButtonBorderColor");
      sKeys.put(192, "readerThemeSepiaControlTintColor");
      sKeys.put(193, "readerThemeSepiaInactiveColor");
      sKeys.put(194, "readerThemeSepiaPageColor");
      sKeys.put(195, "readerThemeSepiaSelectedButtonBorderColor");
      sKeys.put(196, "readerThemeSepiaTextColor");
      sKeys.put(197, "readerThemeSepiaTocEntryTitleColor");
      sKeys.put(198, "readerThemeWhiteAuxiliaryViewBackgroundColor");
      sKeys.put(199, "readerThemeWhiteButtonBorderColor");
      sKeys.put(200, "readerThemeWhiteControlTintColor");
      sKeys.put(201, "readerThemeWhiteInactiveColor");
      sKeys.put(202, "readerThemeWhitePageColor");
      sKeys.put(203, "readerThemeWhiteSelectedButtonBorderColor");
      sKeys.put(204, "readerThemeWhiteTextColor");
      sKeys.put(205, "readerThemeWhiteTocEntryTitleColor");
      sKeys.put(206, "removeCircleTintColor");
      sKeys.put(207, "reviewButtonTitle");
      sKeys.put(208, "searchFieldBackground");
      sKeys.put(209, "searchFieldContainerBackgroundColor");
      sKeys.put(210, "searchViewFont");
      sKeys.put(211, "secondaryButtonFillSelectedColor");
      sKeys.put(212, "secondaryButtonFillUnselectedColor");
      sKeys.put(213, "secondaryButtonStrokeColor");
      sKeys.put(214, "secondaryButtonTextColor");
      sKeys.put(215, "secondaryButtonTintSelectedColor");
      sKeys.put(216, "secondaryButtonTintUnselectedColor");
      sKeys.put(217, "segmentedControlCheckedFont");
      sKeys.put(218, "segmentedControlFont");
      sKeys.put(219, "segmentedControlTintColor");
      sKeys.put(220, "segmentedControlUncheckedFont");
      sKeys.put(221, "selectedForDeletionText");
      sKeys.put(222, "smallIconTint");
      sKeys.put(223, "tabBar");
      sKeys.put(224, "tabBarBackgroundColor");
      sKeys.put(225, "tabBarTintSelectedColor");
      sKeys.put(226, "tabBarTintUnselectedColor");
      sKeys.put(227, "transparentColor");
      sKeys.put(228, "unselectedColor");
    }

    /**
     * Private constructor: the class only carries the static table and cannot be instantiated from
     * outside DataBinderMapperImpl.
     */
    private InnerBrLookup() {}
  }

  /**
   * Starts empty and nothing in this class adds to it, so SparseIntArray.get returns its default
   * of 0 for every layout id. Both getDataBinder overloads rely on that 0 to skip their tag
   * checks.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  /**
   * Builds a fresh list on each call, holding newly created mappers: the baseAdapters mapper
   * first, then the one from fi.selbenix.booklibraryui. A caller may modify the returned list
   * without affecting later calls. The initial capacity of 2 matches the two adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new fi.selbenix.booklibraryui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves a binding for a single root view. A layout id with a positive entry in the lookup
   * would require the view to carry a tag, and a null tag would throw RuntimeException. With the
   * table empty, layoutId maps to 0, the check is skipped and null comes back.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // 0 is what get returns for an id absent from the table, so absent ids never reach getTag and
    // the view is not read at all.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every call that does not throw above ends here, because no branch constructs a binding.
    return null;
  }

  /**
   * Same contract as the single-view overload, but for an array of root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before views[0] is read, so a null or empty array returns null instead of throwing
    // NullPointerException or ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first element's tag is checked; the rest of the array is never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // As in the single-view overload, every path that does not throw returns null.
    return null;
  }

  /**
   * Maps a layout tag string to a layout id, with 0 meaning not found. A null tag returns 0 before
   * the map is consulted. Because InnerLayoutIdLookup is empty, any non-null tag also misses and
   * yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // HashMap.get returns null for an absent key. The ternary turns that null into 0, because
    // unboxing null straight into the int return type would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Reads the name stored under localId in InnerBrLookup.sKeys, for example 1 gives "accentColor"
   * and 228 gives "unselectedColor". The first call also triggers that table's static fill.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    // SparseArray.get yields null for an id with no entry, such as -1 or 229, so callers receive
    // null rather than an exception and must handle it.
    return tmpVal;
  }

  /**
   * Tag-to-layout-id table read by getLayoutId. The HashMap starts with capacity 0 and nothing in
   * this class adds to it, so every lookup misses.
   */
  public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);

    /**
     * Private so the holder cannot be instantiated from outside DataBinderMapperImpl; it only
     * exposes its static map.
     */
    private InnerLayoutIdLookup() {}
  }
}
