/*
 * Maps each of 229 names to a distinct int constant, numbered 0 to 228 with no gaps. The numbers
 * follow case-sensitive ASCII order of the names. The class has no state or methods, only these
 * public static final int fields. Their initializers are constants, so Java copies the values into
 * any code that reads them, and renumbering needs that code compiled again.
 */
package fi.selbenix.maggio.library.standalone;

public class BR {
  /**
   * _all sorts before every other name because the underscore (code 95) precedes the lowercase
   * letters (97 and up) in ASCII, so it takes 0.
   */
  public static final int _all = 0;

  /**
   * accentColor, the first name after _all, takes 1. Each following constant is the previous one
   * plus one.
   */
  public static final int accentColor = 1;

  public static final int actionBarButtonTintColor = 2;

  public static final int actionBarLabelButtonColor = 3;

  public static final int actionBarLabelButtonFont = 4;

  public static final int actionBarTitleFont = 5;

  public static final int alertMessageFont = 6;

  public static final int audiobooksTotalTimeRemaining = 7;

  public static final int backgroundBorderColor = 8;

  public static final int bookActionsMenuItemFont = 9;

  public static final int bookActionsMenuItemTintColor = 10;

  public static final int bookCoverLoadingBackgroundColor = 11;

  public static final int bookDetailDetailColor = 12;

  /**
   * Uppercase sorts before lowercase. bookDetailDetailColor (12) and bookDetailTitleColor (13)
   * come before bookDetailsBackgroundBottomColor (14) because 'D' and 'T' precede 's'.
   */
  public static final int bookDetailTitleColor = 13;

  public static final int bookDetailsBackgroundBottomColor = 14;

  public static final int bookDetailsBackgroundTopColor = 15;

  public static final int bookDetailsBookAuthorColor = 16;

  public static final int bookDetailsBookTitleColor = 17;

  public static final int bookDetailsReviewBackgroundColor = 18;

  public static final int bookDetailsTextColor = 19;

  public static final int bookListItemAuthorFont = 20;

  public static final int bookListItemCoverOverlayTitleFont = 21;

  public static final int bookListItemRatingNotRatedColor = 22;

  public static final int bookListItemRatingRatedColor = 23;

  public static final int bookListItemTextColor = 24;

  public static final int bookListItemTitleFont = 25;

  public static final int borderBackground = 26;

  public static final int bottomTabBarItemFont = 27;

  public static final int buttonBackgroundColor = 28;

  public static final int buttonDisabledColor = 29;

  public static final int buttonSelector = 30;

  /**
   * A name that is a prefix of another sorts first. buttonSelector (30) precedes
   * buttonSelectorEmptyLibrary (31), and 'E' before 'S' puts that ahead of buttonSelectorSmall
   * (32).
   */
  public static final int buttonSelectorEmptyLibrary = 31;

  public static final int buttonSelectorSmall = 32;

  public static final int buttonSelectorSmallInverted = 33;

  public static final int buttonTitle = 34;

  public static final int buttonTitleInverted = 35;

  public static final int categoryListDividerColor = 36;

  public static final int categoryListItemColor = 37;

  public static final int categoryListItemFont = 38;

  public static final int categoryListTitleFont = 39;

  public static final int circleShape = 40;

  public static final int circularProgress = 41;

  /**
   * The composition names run from 42 to 53, twelve constants, and end with
   * compositionListFeatureItemGradient because "Item" sorts before "List".
   */
  public static final int compositionItemBookAuthorColor = 42;

  public static final int compositionItemBookAuthorFont = 43;

  public static final int compositionItemBookTitleColor = 44;

  public static final int compositionItemBookTitleFont = 45;

  public static final int compositionItemDefaultTextColor = 46;

  public static final int compositionItemDescriptionColor = 47;

  public static final int compositionItemDescriptionFont = 48;

  public static final int compositionItemPodcastEpisodeCountColor = 49;

  public static final int compositionItemTitleColor = 50;

  public static final int compositionItemTitleFont = 51;

  public static final int compositionItemTitleSmallColor = 52;

  public static final int compositionListFeatureItemGradient = 53;

  public static final int defaultActionBarBackgroundColor = 54;

  public static final int defaultActionBarTitleColor = 55;

  /**
   * The detail names run from detailAuthorFont at 56 to detailUpcomingTitleFont at 83, 28
   * constants in all.
   */
  public static final int detailAuthorFont = 56;

  public static final int detailBottomDetailTextFont = 57;

  public static final int detailBottomDetailTitleFont = 58;

  public static final int detailButtonFont = 59;

  public static final int detailCoverBackgroundGradient = 60;

  public static final int detailDescriptionFont = 61;

  public static final int detailDownloadProgressBorderColor = 62;

  public static final int detailDownloadProgressCircleColor = 63;

  public static final int detailItemDivider = 64;

  public static final int detailItemDividerColor = 65;

  public static final int detailRateBookTitleFont = 66;

  public static final int detailReviewCountColor = 67;

  public static final int detailReviewCountFont = 68;

  public static final int detailReviewFont = 69;

  public static final int detailReviewTitleFont = 70;

  public static final int detailSecondaryButtonBackground = 71;

  public static final int detailSecondaryButtonContentFont = 72;

  public static final int detailSecondaryButtonFont = 73;

  public static final int detailSecondaryDownload = 74;

  public static final int detailSecondaryGradient = 75;

  /**
   * detailSecondaryGradient (75) precedes its End (76) and Start (77) variants by the prefix rule,
   * and End comes before Start by letter.
   */
  public static final int detailSecondaryGradientEnd = 76;

  public static final int detailSecondaryGradientStart = 77;

  public static final int detailSecondaryReadingList = 78;

  public static final int detailSongItemArtistFont = 79;

  public static final int detailSongItemTitleFont = 80;

  public static final int detailTitleFont = 81;

  public static final int detailUpcomingTitleColor = 82;

  public static final int detailUpcomingTitleFont = 83;

  public static final int dragHandleTintColor = 84;

  public static final int editModeButtonFont = 85;

  public static final int editModeDelete = 86;

  public static final int editModeDeleteSelector = 87;

  public static final int editModeSelectAll = 88;

  public static final int editModeSelectAllSelector = 89;

  public static final int emptyLibraryButtonBackgroundColor = 90;

  public static final int emptyLibraryButtonTextColor = 91;

  public static final int emptyLibraryDescriptionColor = 92;

  public static final int emptyLibraryTitle = 93;

  public static final int filterListItemBackgroundColor = 94;

  public static final int filterListItemBackgroundSelectedColor = 95;

  public static final int invertedButtonBackground = 96;

  public static final int invertedButtonBackgroundPressed = 97;

  public static final int invertedButtonText = 98;

  /**
   * The nine delete-button entries (99 to 107) precede the nine select-all entries (108 to 116).
   * Each set is ordered Background, BackgroundStroke, Text, and within each of those Default,
   * Disabled, Pressed.
   */
  public static final int libraryEditModeDeleteButtonBackgroundDefaultColor = 99;

  public static final int libraryEditModeDeleteButtonBackgroundDisabledColor = 100;

  public static final int libraryEditModeDeleteButtonBackgroundPressedColor = 101;

  public static final int libraryEditModeDeleteButtonBackgroundStrokeDefaultColor = 102;

  public static final int libraryEditModeDeleteButtonBackgroundStrokeDisabledColor = 103;

  public static final int libraryEditModeDeleteButtonBackgroundStrokePressedColor = 104;

  public static final int libraryEditModeDeleteButtonTextDefaultColor = 105;

  public static final int libraryEditModeDeleteButtonTextDisabledColor = 106;

  public static final int libraryEditModeDeleteButtonTextPressedColor = 107;

  public static final int libraryEditModeSelectAllButtonBackgroundDefaultColor = 108;

  public static final int libraryEditModeSelectAllButtonBackgroundDisabledColor = 109;

  public static final int libraryEditModeSelectAllButtonBackgroundPressedColor = 110;

  public static final int libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor = 111;

  public static final int libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor = 112;

  public static final int libraryEditModeSelectAllButtonBackgroundStrokePressedColor = 113;

  public static final int libraryEditModeSelectAllButtonTextDefaultColor = 114;

  public static final int libraryEditModeSelectAllButtonTextDisabledColor = 115;

  public static final int libraryEditModeSelectAllButtonTextPressedColor = 116;

  public static final int libraryEmptyLibraryButtonFont = 117;

  public static final int libraryEmptyLibraryDescriptionFont = 118;

  public static final int librarySelectedItemOverlayBackgroundColor = 119;

  public static final int mainBackgroundColor = 120;

  public static final int miniplayerBackgroundColor = 121;

  public static final int miniplayerButtonTint = 122;

  public static final int miniplayerRemainingFont = 123;

  /**
   * miniplayerRemainingFontSize sits one above miniplayerRemainingFont by the prefix rule. Because
   * the sequence is kept sorted and gapless, a name added between them would need every later
   * constant raised by one.
   */
  public static final int miniplayerRemainingFontSize = 124;

  public static final int miniplayerTextColor = 125;

  public static final int miniplayerTitleFont = 126;

  public static final int miniplayerTitleFontSize = 127;

  public static final int musicItemPlayedTextColor = 128;

  public static final int musicItemTextColor = 129;

  public static final int playerAuthorFont = 130;

  public static final int playerCoverBackgroundGradient = 131;

  public static final int playerDarkTintColor = 132;

  public static final int playerMainTintColor = 133;

  public static final int playerNoConnectionBackgroundColor = 134;

  public static final int playerNoConnectionColor = 135;

  public static final int playerPlayerBackgroundColor = 136;

  public static final int playerSecondaryFont = 137;

  /**
   * playerSeekBar (138) is a prefix of the four names that follow it, up to 142.
   */
  public static final int playerSeekBar = 138;

  public static final int playerSeekBarFont = 139;

  public static final int playerSeekBarProgressBackgroundTintColor = 140;

  public static final int playerSeekBarProgressTintColor = 141;

  public static final int playerSeekBarThumbTintColor = 142;

  /**
   * playerSheetBackground (143) follows playerSeekBarThumbTintColor because "See" sorts before
   * "She".
   */
  public static final int playerSheetBackground = 143;

  public static final int playerSheetListItemBigFont = 144;

  public static final int playerSheetListItemFont = 145;

  public static final int playerSheetText = 146;

  public static final int playerSleepTimerOffColor = 147;

  public static final int playerSleepTimerOnColor = 148;

  public static final int playerTitleFont = 149;

  public static final int playerTocBackgroundColor = 150;

  public static final int playerTocEntryDurationFont = 151;

  public static final int playerTocEntryNotPlayableColor = 152;

  public static final int playerTocEntryProgressBarBackgroundTintColor = 153;

  public static final int playerTocEntryProgressBarTintColor = 154;

  public static final int playerTocEntrySelectedBackgroundColor = 155;

  public static final int playerTocEntrySelectedColor = 156;

  public static final int playerTocEntryTitleFont = 157;

  public static final int playerTocEntryUnselectedColor = 158;

  public static final int playerTocProgressHeaderProgress = 159;

  public static final int playerTocProgressHeaderProgressColor = 160;

  public static final int playerTocProgressHeaderRemaining = 161;

  public static final int playerTocProgressHeaderRemainingColor = 162;

  public static final int podcastEpisodeCountFont = 163;

  public static final int podcastListAlternateBackgroundColor = 164;

  public static final int podcastListMainBackgroundColor = 165;

  public static final int podcastListTextColor = 166;

  public static final int popupMenuFont = 167;

  /**
   * primaryColor (168) and primaryDarkColor (169) sit between popupMenuFont and
   * progressOverlayText because "pri" sorts between "pop" and "pro".
   */
  public static final int primaryColor = 168;

  public static final int primaryDarkColor = 169;

  public static final int progressOverlayText = 170;

  public static final int progressUnitFont = 171;

  public static final int progressValueFont = 172;

  public static final int ratingFont = 173;

  /**
   * The reader theme block runs from 174 to 205 in four groups of eight, Black, Dark, Sepia and
   * White, each with the same member order. A group's first value is 174 + 8 × its position, so
   * White starts at 174 + 24 = 198.
   */
  public static final int readerThemeBlackAuxiliaryViewBackgroundColor = 174;

  public static final int readerThemeBlackButtonBorderColor = 175;

  public static final int readerThemeBlackControlTintColor = 176;

  public static final int readerThemeBlackInactiveColor = 177;

  public static final int readerThemeBlackPageColor = 178;

  public static final int readerThemeBlackSelectedButtonBorderColor = 179;

  public static final int readerThemeBlackTextColor = 180;

  public static final int readerThemeBlackTocEntryTitleColor = 181;

  public static final int readerThemeDarkAuxiliaryViewBackgroundColor = 182;

  public static final int readerThemeDarkButtonBorderColor = 183;

  public static final int readerThemeDarkControlTintColor = 184;

  public static final int readerThemeDarkInactiveColor = 185;

  public static final int readerThemeDarkPageColor = 186;

  public static final int readerThemeDarkSelectedButtonBorderColor = 187;

  public static final int readerThemeDarkTextColor = 188;

  public static final int readerThemeDarkTocEntryTitleColor = 189;

  public static final int readerThemeSepiaAuxiliaryViewBackgroundColor = 190;

  public static final int readerThemeSepiaButtonBorderColor = 191;

  public static final int readerThemeSepiaControlTintColor = 192;

  public static final int readerThemeSepiaInactiveColor = 193;

  public static final int readerThemeSepiaPageColor = 194;

  public static final int readerThemeSepiaSelectedButtonBorderColor = 195;

  public static final int readerThemeSepiaTextColor = 196;

  public static final int readerThemeSepiaTocEntryTitleColor = 197;

  public static final int readerThemeWhiteAuxiliaryViewBackgroundColor = 198;

  public static final int readerThemeWhiteButtonBorderColor = 199;

  public static final int readerThemeWhiteControlTintColor = 200;

  public static final int readerThemeWhiteInactiveColor = 201;

  public static final int readerThemeWhitePageColor = 202;

  public static final int readerThemeWhiteSelectedButtonBorderColor = 203;

  public static final int readerThemeWhiteTextColor = 204;

  public static final int readerThemeWhiteTocEntryTitleColor = 205;

  /**
   * removeCircleTintColor (206) is the first constant after the reader theme block.
   */
  public static final int removeCircleTintColor = 206;

  public static final int reviewButtonTitle = 207;

  public static final int searchFieldBackground = 208;

  public static final int searchFieldContainerBackgroundColor = 209;

  public static final int searchViewFont = 210;

  public static final int secondaryButtonFillSelectedColor = 211;

  public static final int secondaryButtonFillUnselectedColor = 212;

  public static final int secondaryButtonStrokeColor = 213;

  /**
   * secondaryButtonTextColor (214) precedes secondaryButtonTintSelectedColor (215) because 'e'
   * comes before 'i'.
   */
  public static final int secondaryButtonTextColor = 214;

  public static final int secondaryButtonTintSelectedColor = 215;

  public static final int secondaryButtonTintUnselectedColor = 216;

  public static final int segmentedControlCheckedFont = 217;

  /**
   * segmentedControlFont (218) falls between the Checked and Unchecked font names, since the order
   * depends only on the letters.
   */
  public static final int segmentedControlFont = 218;

  public static final int segmentedControlTintColor = 219;

  public static final int segmentedControlUncheckedFont = 220;

  public static final int selectedForDeletionText = 221;

  public static final int smallIconTint = 222;

  public static final int tabBar = 223;

  public static final int tabBarBackgroundColor = 224;

  public static final int tabBarTintSelectedColor = 225;

  public static final int tabBarTintUnselectedColor = 226;

  public static final int transparentColor = 227;

  /**
   * The highest value, 228, is one less than the number of constants, because numbering starts at
   * 0 and has no gaps. An array indexed by these values needs 229 slots.
   */
  public static final int unselectedColor = 228;
}
