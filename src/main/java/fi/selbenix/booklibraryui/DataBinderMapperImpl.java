/*
 * Picks which data binding class to build for an inflated layout, and translates between layout
 * tags, layout ids and binding variable names for the Android data binding library. A layout
 * resource id enters getDataBinder, and INTERNAL_LAYOUT_ID_LOOKUP turns it into a small key from 1
 * to 44. The switch on that key then compares the root view's tag with one fixed string before it
 * constructs the matching binding class. getLayoutId works in the other direction, from a tag
 * string such as "layout/toc_entry_0" back to the resource id through InnerLayoutIdLookup, and
 * convertBrIdToString turns a variable id into its name through InnerBrLookup. All three tables
 * are static and filled once in static initializers, so every instance shares them, and the
 * methods shown only read them.
 */
package fi.selbenix.booklibraryui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBindingImpl;
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBigBindingImpl;
import fi.selbenix.booklibraryui.databinding.AudiobooksSheetListItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.AudiobooksTocEntryBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarPlaylistBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleDefaultBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookActionsMenuItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookDetailItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCompositionListItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCustomActionBarBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailPodcastItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailRelatedListBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailTitleAuthorBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAddToPlaylistBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAllBooksBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookListBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentCompositionBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentFilterBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentLibraryBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentPlaylistBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentPodcastBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentSearchBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiLibrarySegmentedControlSegmentsBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingErrorOverlayBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiLoadingSpinnerOverlayBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMainLayoutBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMediaFilterPickerItemBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiProgressOverlayBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiRateBookBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiSearchButtonBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiSegmentedControlBookTypeSegmentsBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiSpinnerDialogBindingImpl;
import fi.selbenix.booklibraryui.databinding.EmptySheetLayoutBindingImpl;
import fi.selbenix.booklibraryui.databinding.ReadingActivityActionBarLayoutBindingImpl;
import fi.selbenix.booklibraryui.databinding.TocEntryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each layout handled here appears in three places that must stay in step: a LAYOUT_ constant with
 * its entry in INTERNAL_LAYOUT_ID_LOOKUP, a case in the single-view switch, and a tag entry in
 * InnerLayoutIdLookup. If a layout has a lookup entry but no case, getDataBinder returns null for
 * it. If it has a case but no lookup entry, the case is never reached. If only its tag entry
 * exists, getLayoutId resolves it but getDataBinder still returns null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The LAYOUT_ constants are private switch keys numbered 1 through 44, with no gaps and no
   * repeats. None of them may be 0, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder treats any value not above 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYAUDIOBOOKPLAYER = 1;

  private static final int LAYOUT_AUDIOBOOKSSHEETLISTITEM = 2;

  /**
   * Key 3 belongs to a separate layout from key 2, even though the names differ only by the BIG
   * suffix. Each key has its own tag string and its own binding class in the switch.
   */
  private static final int LAYOUT_AUDIOBOOKSSHEETLISTITEMBIG = 3;

  /**
   * Key 4 is the audiobook table-of-contents entry. It is separate from key 44, the plain
   * toc_entry layout, so the two can never share a tag or a binding class.
   */
  private static final int LAYOUT_AUDIOBOOKSTOCENTRY = 4;

  private static final int LAYOUT_BOOKLIBRARYUIACTIONBARPLAYLIST = 5;

  private static final int LAYOUT_BOOKLIBRARYUIACTIONBARTITLE = 6;

  /**
   * Keys 6 and 7 are two separate action bar title layouts, and each needs its own exact tag.
   */
  private static final int LAYOUT_BOOKLIBRARYUIACTIONBARTITLEDEFAULT = 7;

  private static final int LAYOUT_BOOKLIBRARYUIADDTOPLAYLISTITEM = 8;

  private static final int LAYOUT_BOOKLIBRARYUIBOOKACTIONSMENUITEM = 9;

  private static final int LAYOUT_BOOKLIBRARYUIBOOKDETAILITEM = 10;

  private static final int LAYOUT_BOOKLIBRARYUIBOOKLISTITEM = 11;

  private static final int LAYOUT_BOOKLIBRARYUICATEGORYLISTITEM = 12;

  private static final int LAYOUT_BOOKLIBRARYUICOMPOSITIONLISTITEM = 13;

  private static final int LAYOUT_BOOKLIBRARYUICUSTOMACTIONBAR = 14;

  private static final int LAYOUT_BOOKLIBRARYUIDETAILCOVERHEADER = 15;

  private static final int LAYOUT_BOOKLIBRARYUIDETAILMUSICITEM = 16;

  private static final int LAYOUT_BOOKLIBRARYUIDETAILPODCASTITEM = 17;

  private static final int LAYOUT_BOOKLIBRARYUIDETAILRELATEDLIST = 18;

  private static final int LAYOUT_BOOKLIBRARYUIDETAILTITLEAUTHOR = 19;

  /**
   * Keys 20 through 29 belong to the fragment layouts. Each is dispatched exactly like the item
   * layouts, by layout id first and tag second.
   */
  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTADDTOPLAYLIST = 20;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTALLBOOKS = 21;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTBOOKDETAILS = 22;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTBOOKLIST = 23;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTCOMPOSITION = 24;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTFILTER = 25;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTLIBRARY = 26;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTPLAYLIST = 27;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTPODCAST = 28;

  private static final int LAYOUT_BOOKLIBRARYUIFRAGMENTSEARCH = 29;

  /**
   * Key 30 is one of only two keys that the View[] overload of getDataBinder also handles. Its
   * binding class is always built from a View array, even when there is a single root view.
   */
  private static final int LAYOUT_BOOKLIBRARYUILIBRARYSEGMENTEDCONTROLSEGMENTS = 30;

  private static final int LAYOUT_BOOKLIBRARYUILOADINGERROROVERLAY = 31;

  private static final int LAYOUT_BOOKLIBRARYUILOADINGSPINNER = 32;

  private static final int LAYOUT_BOOKLIBRARYUILOADINGSPINNEROVERLAY = 33;

  private static final int LAYOUT_BOOKLIBRARYUIMAINLAYOUT = 34;

  private static final int LAYOUT_BOOKLIBRARYUIMEDIAFILTERPICKERITEM = 35;

  private static final int LAYOUT_BOOKLIBRARYUIMINIPLAYER = 36;

  private static final int LAYOUT_BOOKLIBRARYUIPROGRESSOVERLAY = 37;

  private static final int LAYOUT_BOOKLIBRARYUIRATEBOOK = 38;

  private static final int LAYOUT_BOOKLIBRARYUISEARCHBUTTON = 39;

  /**
   * Key 40 is the other layout that the View[] overload handles. Like key 30, its binding
   * constructor takes a View array in both overloads.
   */
  private static final int LAYOUT_BOOKLIBRARYUISEGMENTEDCONTROLBOOKTYPESEGMENTS = 40;

  private static final int LAYOUT_BOOKLIBRARYUISPINNERDIALOG = 41;

  private static final int LAYOUT_EMPTYSHEETLAYOUT = 42;

  private static final int LAYOUT_READINGACTIVITYACTIONBARLAYOUT = 43;

  /**
   * 44 is the highest key and equals the number of layouts. It is also the initial capacity given
   * to INTERNAL_LAYOUT_ID_LOOKUP and to InnerLayoutIdLookup.sKeys, so a layout added here would
   * take key 45 and raise both counts.
   */
  private static final int LAYOUT_TOCENTRY = 44;

  /**
   * Maps the R.layout resource ids, which are large integers spread far apart, onto the dense keys
   * 1 to 44, so the switch in getDataBinder can dispatch on small constants. It is static and
   * final and is filled once in the static block below. Its capacity of 44 matches the number of
   * put calls.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(44);

  static {
    // SparseIntArray keeps its keys sorted for binary search whatever order they are inserted in,
    // so the order of these puts has no effect on lookups. A repeated resource id would make a
    // later put replace an earlier mapping.
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.activity_audiobook_player, LAYOUT_ACTIVITYAUDIOBOOKPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.audiobooks_sheet_list_item, LAYOUT_AUDIOBOOKSSHEETLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.audiobooks_sheet_list_item_big, LAYOUT_AUDIOBOOKSSHEETLISTITEMBIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.audiobooks_toc_entry, LAYOUT_AUDIOBOOKSTOCENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_action_bar_playlist, LAYOUT_BOOKLIBRARYUIACTIONBARPLAYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_action_bar_title, LAYOUT_BOOKLIBRARYUIACTIONBARTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_action_bar_title_default, LAYOUT_BOOKLIBRARYUIACTIONBARTITLEDEFAULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_add_to_playlist_item, LAYOUT_BOOKLIBRARYUIADDTOPLAYLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_book_actions_menu_item, LAYOUT_BOOKLIBRARYUIBOOKACTIONSMENUITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_book_detail_item, LAYOUT_BOOKLIBRARYUIBOOKDETAILITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_book_list_item, LAYOUT_BOOKLIBRARYUIBOOKLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_category_list_item, LAYOUT_BOOKLIBRARYUICATEGORYLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_composition_list_item, LAYOUT_BOOKLIBRARYUICOMPOSITIONLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_custom_action_bar, LAYOUT_BOOKLIBRARYUICUSTOMACTIONBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_cover_header, LAYOUT_BOOKLIBRARYUIDETAILCOVERHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_music_item, LAYOUT_BOOKLIBRARYUIDETAILMUSICITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_podcast_item, LAYOUT_BOOKLIBRARYUIDETAILPODCASTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_related_list, LAYOUT_BOOKLIBRARYUIDETAILRELATEDLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_title_author, LAYOUT_BOOKLIBRARYUIDETAILTITLEAUTHOR);
    // The fragment layouts, from add_to_playlist at key 20 through search at key 29, are
    // registered in the same alphabetical run as the other layouts, so their keys stay contiguous.
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_add_to_playlist, LAYOUT_BOOKLIBRARYUIFRAGMENTADDTOPLAYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_all_books, LAYOUT_BOOKLIBRARYUIFRAGMENTALLBOOKS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_book_details, LAYOUT_BOOKLIBRARYUIFRAGMENTBOOKDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_book_list, LAYOUT_BOOKLIBRARYUIFRAGMENTBOOKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_composition, LAYOUT_BOOKLIBRARYUIFRAGMENTCOMPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_filter, LAYOUT_BOOKLIBRARYUIFRAGMENTFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_library, LAYOUT_BOOKLIBRARYUIFRAGMENTLIBRARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_playlist, LAYOUT_BOOKLIBRARYUIFRAGMENTPLAYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_podcast, LAYOUT_BOOKLIBRARYUIFRAGMENTPODCAST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_search, LAYOUT_BOOKLIBRARYUIFRAGMENTSEARCH);
    // The two segmented-control layouts, at keys 30 and 40, are registered here like every other
    // layout. What sets them apart is only how their binding classes are built in the two
    // switches.
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_library_segmented_control_segments, LAYOUT_BOOKLIBRARYUILIBRARYSEGMENTEDCONTROLSEGMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_error_overlay, LAYOUT_BOOKLIBRARYUILOADINGERROROVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_spinner, LAYOUT_BOOKLIBRARYUILOADINGSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_spinner_overlay, LAYOUT_BOOKLIBRARYUILOADINGSPINNEROVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_main_layout, LAYOUT_BOOKLIBRARYUIMAINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_media_filter_picker_item, LAYOUT_BOOKLIBRARYUIMEDIAFILTERPICKERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_miniplayer, LAYOUT_BOOKLIBRARYUIMINIPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_progress_overlay, LAYOUT_BOOKLIBRARYUIPROGRESSOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_rate_book, LAYOUT_BOOKLIBRARYUIRATEBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_search_button, LAYOUT_BOOKLIBRARYUISEARCHBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_segmented_control_book_type_segments, LAYOUT_BOOKLIBRARYUISEGMENTEDCONTROLBOOKTYPESEGMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.booklibraryui_spinner_dialog, LAYOUT_BOOKLIBRARYUISPINNERDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.empty_sheet_layout, LAYOUT_EMPTYSHEETLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.reading_activity_action_bar_layout, LAYOUT_READINGACTIVITYACTIONBARLAYOUT);
    // This is the last of the 44 entries. toc_entry maps to key 44, apart from
    // audiobooks_toc_entry at key 4.
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.selbenix.booklibraryui.R.layout.toc_entry, LAYOUT_TOCENTRY);
  }

  /**
   * Builds the binding for one inflated root view. It returns null for a layout id that this table
   * does not know, and the caller takes that as a miss. It throws RuntimeException when the view
   * has no tag, and IllegalArgumentException when the tag differs from the expected string. Worked
   * example: layoutId = R.layout.booklibraryui_miniplayer gives key 36, the view's tag must be
   * "layout/booklibraryui_miniplayer_0", and the result is a new
   * BooklibraryuiMiniplayerBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0 here rather than an exception, which is why the next line tests
    // for a value above 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Every key is 1 or higher, so this test fails only on a miss. An unknown layout skips the tag
    // check entirely, so a view from any other layout comes back as null even if it has no tag.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout id is known to be one of the 44. It is compared
      // against literals of the form layout/<name>_0, and the _0 suffix is part of every expected
      // string.
      final Object tag = view.getTag();
      if(tag == null) {
        // For a recognised layout, a view without a tag is a hard failure rather than a null
        // return, because the layout id alone already claims this mapper is responsible for the
        // view.
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows one pattern. It compares the tag using "literal".equals(tag), so a tag
      // that is not a String just fails the comparison instead of raising ClassCastException, and
      // then it either constructs the binding or throws. Each branch ends in return or throw, so
      // no case falls through to the next one.
      switch(localizedLayoutId) {
        // Key 1, worked through: a view inflated from activity_audiobook_player and tagged
        // "layout/activity_audiobook_player_0" gets an ActivityAudiobookPlayerBindingImpl. The
        // same view with any other tag string is rejected by the throw below.
        case  LAYOUT_ACTIVITYAUDIOBOOKPLAYER: {
          if ("layout/activity_audiobook_player_0".equals(tag)) {
            return new ActivityAudiobookPlayerBindingImpl(component, view);
          }
          // The message builds the received tag into the text by string concatenation, which uses
          // the tag object's toString. The message therefore shows whatever was actually set on
          // the view, whatever its type.
          throw new IllegalArgumentException("The tag for activity_audiobook_player is invalid. Received: " + tag);
        }
        // Key 2 expects the plain sheet list item tag. A view tagged for the big variant but
        // passed with this layout id ends up in the throw below rather than being built as the
        // other class.
        case  LAYOUT_AUDIOBOOKSSHEETLISTITEM: {
          if ("layout/audiobooks_sheet_list_item_0".equals(tag)) {
            return new AudiobooksSheetListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audiobooks_sheet_list_item is invalid. Received: " + tag);
        }
        // Key 3 is the big variant. Its tag differs from key 2's only by the _big part, and each
        // of the two cases accepts only its own string.
        case  LAYOUT_AUDIOBOOKSSHEETLISTITEMBIG: {
          if ("layout/audiobooks_sheet_list_item_big_0".equals(tag)) {
            return new AudiobooksSheetListItemBigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audiobooks_sheet_list_item_big is invalid. Received: " + tag);
        }
        // Key 4 expects "layout/audiobooks_toc_entry_0". A view inflated from toc_entry carries
        // "layout/toc_entry_0" and is rejected here, because it must be paired with key 44
        // instead.
        case  LAYOUT_AUDIOBOOKSTOCENTRY: {
          if ("layout/audiobooks_toc_entry_0".equals(tag)) {
            return new AudiobooksTocEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for audiobooks_toc_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIACTIONBARPLAYLIST: {
          if ("layout/booklibraryui_action_bar_playlist_0".equals(tag)) {
            return new BooklibraryuiActionBarPlaylistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_action_bar_playlist is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIACTIONBARTITLE: {
          if ("layout/booklibraryui_action_bar_title_0".equals(tag)) {
            return new BooklibraryuiActionBarTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_action_bar_title is invalid. Received: " + tag);
        }
        // Key 7 is the default variant of the action bar title. Its tag string is the one for key
        // 6 with _default added, so the two must not be swapped.
        case  LAYOUT_BOOKLIBRARYUIACTIONBARTITLEDEFAULT: {
          if ("layout/booklibraryui_action_bar_title_default_0".equals(tag)) {
            return new BooklibraryuiActionBarTitleDefaultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_action_bar_title_default is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIADDTOPLAYLISTITEM: {
          if ("layout/booklibraryui_add_to_playlist_item_0".equals(tag)) {
            return new BooklibraryuiAddToPlaylistItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_add_to_playlist_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIBOOKACTIONSMENUITEM: {
          if ("layout/booklibraryui_book_actions_menu_item_0".equals(tag)) {
            return new BooklibraryuiBookActionsMenuItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_book_actions_menu_item is invalid. Received: " + tag);
        }
        // Key 10, the book detail item, and key 11, the book list item, are separate layouts. A
        // view's tag decides which class it may become only when the layout id points to the same
        // key.
        case  LAYOUT_BOOKLIBRARYUIBOOKDETAILITEM: {
          if ("layout/booklibraryui_book_detail_item_0".equals(tag)) {
            return new BooklibraryuiBookDetailItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_book_detail_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIBOOKLISTITEM: {
          if ("layout/booklibraryui_book_list_item_0".equals(tag)) {
            return new BooklibraryuiBookListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_book_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUICATEGORYLISTITEM: {
          if ("layout/booklibraryui_category_list_item_0".equals(tag)) {
            return new BooklibraryuiCategoryListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_category_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUICOMPOSITIONLISTITEM: {
          if ("layout/booklibraryui_composition_list_item_0".equals(tag)) {
            return new BooklibraryuiCompositionListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_composition_list_item is invalid. Received: " + tag);
        }
        // Key 14, the custom action bar, is resolved from a single root view. Only the
        // segmented-control layouts go through a View array.
        case  LAYOUT_BOOKLIBRARYUICUSTOMACTIONBAR: {
          if ("layout/booklibraryui_custom_action_bar_0".equals(tag)) {
            return new BooklibraryuiCustomActionBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_custom_action_bar is invalid. Received: " + tag);
        }
        // Keys 15 through 19 cover the detail screen parts: cover header, music item, podcast
        // item, related list and title-author. Each accepts only its own layout/<name>_0 tag.
        case  LAYOUT_BOOKLIBRARYUIDETAILCOVERHEADER: {
          if ("layout/booklibraryui_detail_cover_header_0".equals(tag)) {
            return new BooklibraryuiDetailCoverHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_detail_cover_header is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIDETAILMUSICITEM: {
          if ("layout/booklibraryui_detail_music_item_0".equals(tag)) {
            return new BooklibraryuiDetailMusicItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_detail_music_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIDETAILPODCASTITEM: {
          if ("layout/booklibraryui_detail_podcast_item_0".equals(tag)) {
            return new BooklibraryuiDetailPodcastItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_detail_podcast_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIDETAILRELATEDLIST: {
          if ("layout/booklibraryui_detail_related_list_0".equals(tag)) {
            return new BooklibraryuiDetailRelatedListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_detail_related_list is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIDETAILTITLEAUTHOR: {
          if ("layout/booklibraryui_detail_title_author_0".equals(tag)) {
            return new BooklibraryuiDetailTitleAuthorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_detail_title_author is invalid. Received: " + tag);
        }
        // Key 20 begins the fragment layouts. For a fragment's root view nothing is checked beyond
        // the tag before the binding is constructed.
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTADDTOPLAYLIST: {
          if ("layout/booklibraryui_fragment_add_to_playlist_0".equals(tag)) {
            return new BooklibraryuiFragmentAddToPlaylistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_add_to_playlist is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTALLBOOKS: {
          if ("layout/booklibraryui_fragment_all_books_0".equals(tag)) {
            return new BooklibraryuiFragmentAllBooksBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_all_books is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTBOOKDETAILS: {
          if ("layout/booklibraryui_fragment_book_details_0".equals(tag)) {
            return new BooklibraryuiFragmentBookDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_book_details is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTBOOKLIST: {
          if ("layout/booklibraryui_fragment_book_list_0".equals(tag)) {
            return new BooklibraryuiFragmentBookListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_book_list is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTCOMPOSITION: {
          if ("layout/booklibraryui_fragment_composition_0".equals(tag)) {
            return new BooklibraryuiFragmentCompositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_composition is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTFILTER: {
          if ("layout/booklibraryui_fragment_filter_0".equals(tag)) {
            return new BooklibraryuiFragmentFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTLIBRARY: {
          if ("layout/booklibraryui_fragment_library_0".equals(tag)) {
            return new BooklibraryuiFragmentLibraryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_library is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTPLAYLIST: {
          if ("layout/booklibraryui_fragment_playlist_0".equals(tag)) {
            return new BooklibraryuiFragmentPlaylistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_playlist is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTPODCAST: {
          if ("layout/booklibraryui_fragment_podcast_0".equals(tag)) {
            return new BooklibraryuiFragmentPodcastBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_podcast is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIFRAGMENTSEARCH: {
          if ("layout/booklibraryui_fragment_search_0".equals(tag)) {
            return new BooklibraryuiFragmentSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_fragment_search is invalid. Received: " + tag);
        }
        // Key 30: the single view is wrapped as new View[]{view}, because this binding class takes
        // an array, so the same class serves both overloads. A caller with several root views for
        // this layout must use the View[] overload, which passes all of them.
        case  LAYOUT_BOOKLIBRARYUILIBRARYSEGMENTEDCONTROLSEGMENTS: {
          if ("layout/booklibraryui_library_segmented_control_segments_0".equals(tag)) {
            return new BooklibraryuiLibrarySegmentedControlSegmentsBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for booklibraryui_library_segmented_control_segments is invalid. Received: " + tag);
        }
        // Keys 31 to 33 are the loading error overlay, the loading spinner and the spinner
        // overlay. Their tags differ only in the name part, so each needs an exact match.
        case  LAYOUT_BOOKLIBRARYUILOADINGERROROVERLAY: {
          if ("layout/booklibraryui_loading_error_overlay_0".equals(tag)) {
            return new BooklibraryuiLoadingErrorOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_loading_error_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUILOADINGSPINNER: {
          if ("layout/booklibraryui_loading_spinner_0".equals(tag)) {
            return new BooklibraryuiLoadingSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_loading_spinner is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUILOADINGSPINNEROVERLAY: {
          if ("layout/booklibraryui_loading_spinner_overlay_0".equals(tag)) {
            return new BooklibraryuiLoadingSpinnerOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_loading_spinner_overlay is invalid. Received: " + tag);
        }
        // Key 34, the main layout, goes through the same tag check as the small item layouts. No
        // case is handled specially because of its place in the view tree.
        case  LAYOUT_BOOKLIBRARYUIMAINLAYOUT: {
          if ("layout/booklibraryui_main_layout_0".equals(tag)) {
            return new BooklibraryuiMainLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_main_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIMEDIAFILTERPICKERITEM: {
          if ("layout/booklibraryui_media_filter_picker_item_0".equals(tag)) {
            return new BooklibraryuiMediaFilterPickerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_media_filter_picker_item is invalid. Received: " + tag);
        }
        // Key 36 is the miniplayer, used in the worked example on getDataBinder.
        case  LAYOUT_BOOKLIBRARYUIMINIPLAYER: {
          if ("layout/booklibraryui_miniplayer_0".equals(tag)) {
            return new BooklibraryuiMiniplayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_miniplayer is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIPROGRESSOVERLAY: {
          if ("layout/booklibraryui_progress_overlay_0".equals(tag)) {
            return new BooklibraryuiProgressOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_progress_overlay is invalid. Received: " + tag);
        }
        // Key 38 is the rate-book layout. getLayoutId on its tag string returns the resource id
        // that leads back to this case.
        case  LAYOUT_BOOKLIBRARYUIRATEBOOK: {
          if ("layout/booklibraryui_rate_book_0".equals(tag)) {
            return new BooklibraryuiRateBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_rate_book is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUISEARCHBUTTON: {
          if ("layout/booklibraryui_search_button_0".equals(tag)) {
            return new BooklibraryuiSearchButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_search_button is invalid. Received: " + tag);
        }
        // Key 40 wraps the single view in an array for the same reason as key 30. It is the second
        // of the two layouts that also have a case in the View[] overload.
        case  LAYOUT_BOOKLIBRARYUISEGMENTEDCONTROLBOOKTYPESEGMENTS: {
          if ("layout/booklibraryui_segmented_control_book_type_segments_0".equals(tag)) {
            return new BooklibraryuiSegmentedControlBookTypeSegmentsBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for booklibraryui_segmented_control_book_type_segments is invalid. Received: " + tag);
        }
        // Key 41 is the spinner dialog, an ordinary single-root layout.
        case  LAYOUT_BOOKLIBRARYUISPINNERDIALOG: {
          if ("layout/booklibraryui_spinner_dialog_0".equals(tag)) {
            return new BooklibraryuiSpinnerDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_spinner_dialog is invalid. Received: " + tag);
        }
        // Key 42 is empty_sheet_layout. Its name has no booklibraryui_ prefix, and its tag follows
        // the same layout/<name>_0 form without one.
        case  LAYOUT_EMPTYSHEETLAYOUT: {
          if ("layout/empty_sheet_layout_0".equals(tag)) {
            return new EmptySheetLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for empty_sheet_layout is invalid. Received: " + tag);
        }
        // Key 43 is the reading activity action bar layout. It is also unprefixed, and its tag and
        // resource names must match exactly as written.
        case  LAYOUT_READINGACTIVITYACTIONBARLAYOUT: {
          if ("layout/reading_activity_action_bar_layout_0".equals(tag)) {
            return new ReadingActivityActionBarLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reading_activity_action_bar_layout is invalid. Received: " + tag);
        }
        // Key 44, the final case, is the plain table-of-contents entry and is separate from key 4.
        case  LAYOUT_TOCENTRY: {
          if ("layout/toc_entry_0".equals(tag)) {
            return new TocEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toc_entry is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, since every matched
    // key returns or throws inside the switch. The null leaves the caller free to try other
    // mappers, such as the one supplied by collectDependencies.
    return null;
  }

  /**
   * This is the multi-root variant, and only keys 30 and 40 have cases in it. For any other
   * recognised layout the tag check still runs, so an untagged first view throws. A tagged one
   * finds no case and returns null, so passing an array for toc_entry yields null even with a
   * correct tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This guard protects the views[0] read below. Without it, an empty array would raise
    // ArrayIndexOutOfBoundsException and a null array would raise NullPointerException.
    if(views == null || views.length == 0) {
      return null;
    }
    // The lookup and the test above 0 work as in the single-view overload: an unknown layoutId
    // gives 0 and ends in the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. The remaining views are not inspected here and reach
      // the binding constructor only as part of the whole array.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BOOKLIBRARYUILIBRARYSEGMENTEDCONTROLSEGMENTS: {
          if ("layout/booklibraryui_library_segmented_control_segments_0".equals(tag)) {
            // The caller's array is passed through whole, in its original order, unlike the
            // single-view overload, which builds a one-element array.
            return new BooklibraryuiLibrarySegmentedControlSegmentsBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_library_segmented_control_segments is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUISEGMENTEDCONTROLBOOKTYPESEGMENTS: {
          if ("layout/booklibraryui_segmented_control_book_type_segments_0".equals(tag)) {
            // Same as key 30: the tag of views[0] picks the class, and the full array goes to the
            // constructor.
            return new BooklibraryuiSegmentedControlBookTypeSegmentsBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_segmented_control_book_type_segments is invalid. Received: " + tag);
        }
      }
    }
    // Returned for an unknown layout id, and for a recognised layout that has no multi-root case
    // here. Null and empty arrays already returned at the top.
    return null;
  }

  /**
   * Looks up a layout resource id from a view tag. It returns 0 both for a null tag and for any
   * tag that is not in InnerLayoutIdLookup, matching the 0 that means "not found" in
   * INTERNAL_LAYOUT_ID_LOOKUP. Example: "layout/booklibraryui_rate_book_0" yields
   * R.layout.booklibraryui_rate_book, which getDataBinder then maps to key 38.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 without consulting the map.
    if (tag == null) {
      return 0;
    }
    // The value is held as a boxed Integer so that a miss, which is null, can be told apart from a
    // stored id. It is unboxed only on the non-null branch of the return, so no
    // NullPointerException can arise from unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its property name through InnerBrLookup. Ids 0 through 228 are
   * filled, and any other id, including negative ones, gives null, because SparseArray.get returns
   * null for a missing key. Example: 168 gives "primaryColor" and 0 gives "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list on every call, holding a fresh instance of the base adapters
   * mapper. Layouts and ids that this class does not know can then be resolved by that mapper. The
   * capacity of 1 matches the single add.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is needed because the simple name DataBinderMapperImpl refers to
    // this class itself, and writing it plainly would add a new instance of this mapper instead.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static table of binding variable names keyed by dense int ids from 0 to 228. After the leading
   * "_all", the names run in alphabetical order. A key must appear only once, because a second put
   * with the same id replaces the earlier name.
   */
  public static class InnerBrLookup {
    /**
     * The capacity of 229 equals the number of put calls, for ids 0 through 228 inclusive.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(229);

    static {
      // Id 0 is "_all", which the data binding library uses to mean every property at once.
      // Because it is included, the table covers every id from 0 upward with no gaps.
      sKeys.put(0, "_all");
      sKeys.put(1, "accentColor");
      sKeys.put(2, "actionBarButtonTintColor");
      sKeys.put(3, "actionBarLabelButtonColor");
      sKeys.put(4, "actionBarLabelButtonFont");
      sKeys.put(5, "actionBarTitleFont");
      sKeys.put(6, "alertMessageFont");
      // Id 7 is the one audiobook-wide name among the surrounding colour, font and shape names. It
      // is stored and looked up the same way as all the others.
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
      // Ids 42 through 52 are the eleven composition item names, covering colours and fonts for
      // the book author, book title, description, podcast episode count and title.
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
      // Ids 79 and 80 are the two song item fonts in the detail group, artist and title, kept next
      // to the other detail ids by alphabetical order.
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
      // Ids 99 to 116 are eighteen names: nine for the delete button and then nine for the
      // select-all button. Each set covers background, stroke and text in the default, disabled
      // and pressed states, 3 × 3 = 9, so the select-all pressed text colour sits at 116.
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
      // Ids 121 to 127 are the seven miniplayer names, including two font size entries, 124 and
      // 127, that sit right after their font entries.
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
      // Ids 130 to 162 are the player names. Within them, the table-of-contents entries run from
      // 150 to 162 in alphabetical order.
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
      // Ids 174 to 205 are 32 names: four reader themes, Black, Dark, Sepia and White, each with
      // the same eight properties. Each theme starts 8 ids after the previous one, so the page
      // colour is 178 for Black, 186 for Dark, 194 for Sepia and 202 for White.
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
      // Ids 206 to 228 complete the table from removeCircleTintColor to unselectedColor, still in
      // alphabetical order.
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
      // This is the last entry, id 228, so convertBrIdToString returns null for 229 and for
      // anything higher.
      sKeys.put(228, "unselectedColor");
    }

    /**
     * The private constructor blocks instantiation from outside the class, so only the static
     * table is used. As a nested static class, it is initialised on the first access to
     * InnerBrLookup.sKeys, not when the outer class loads.
     */
    private InnerBrLookup() {}
  }

  /**
   * Holds, in reverse, the tag strings that the switch in getDataBinder compares against. Each key
   * is the exact literal from one case, and each value is the R.layout id that
   * INTERNAL_LAYOUT_ID_LOOKUP maps back to that case. If a tag string is changed in the switch but
   * not here, or the other way round, getLayoutId followed by getDataBinder no longer leads back
   * to the same binding class.
   */
  public static class InnerLayoutIdLookup {
    /**
     * A HashMap is used rather than a sparse array because the keys are Strings. The field is
     * package-private and static, so every instance shares it, and its capacity of 44 matches the
     * 44 layouts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(44);

    static {
      // Example round trip: "layout/activity_audiobook_player_0" maps to
      // R.layout.activity_audiobook_player. INTERNAL_LAYOUT_ID_LOOKUP maps that to key 1, whose
      // case expects this same string.
      sKeys.put("layout/activity_audiobook_player_0", fi.selbenix.booklibraryui.R.layout.activity_audiobook_player);
      sKeys.put("layout/audiobooks_sheet_list_item_0", fi.selbenix.booklibraryui.R.layout.audiobooks_sheet_list_item);
      sKeys.put("layout/audiobooks_sheet_list_item_big_0", fi.selbenix.booklibraryui.R.layout.audiobooks_sheet_list_item_big);
      sKeys.put("layout/audiobooks_toc_entry_0", fi.selbenix.booklibraryui.R.layout.audiobooks_toc_entry);
      sKeys.put("layout/booklibraryui_action_bar_playlist_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_action_bar_playlist);
      sKeys.put("layout/booklibraryui_action_bar_title_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_action_bar_title);
      sKeys.put("layout/booklibraryui_action_bar_title_default_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_action_bar_title_default);
      sKeys.put("layout/booklibraryui_add_to_playlist_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_add_to_playlist_item);
      sKeys.put("layout/booklibraryui_book_actions_menu_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_book_actions_menu_item);
      sKeys.put("layout/booklibraryui_book_detail_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_book_detail_item);
      sKeys.put("layout/booklibraryui_book_list_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_book_list_item);
      sKeys.put("layout/booklibraryui_category_list_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_category_list_item);
      sKeys.put("layout/booklibraryui_composition_list_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_composition_list_item);
      sKeys.put("layout/booklibraryui_custom_action_bar_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_custom_action_bar);
      sKeys.put("layout/booklibraryui_detail_cover_header_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_cover_header);
      sKeys.put("layout/booklibraryui_detail_music_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_music_item);
      sKeys.put("layout/booklibraryui_detail_podcast_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_podcast_item);
      sKeys.put("layout/booklibraryui_detail_related_list_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_related_list);
      sKeys.put("layout/booklibraryui_detail_title_author_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_detail_title_author);
      sKeys.put("layout/booklibraryui_fragment_add_to_playlist_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_add_to_playlist);
      sKeys.put("layout/booklibraryui_fragment_all_books_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_all_books);
      sKeys.put("layout/booklibraryui_fragment_book_details_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_book_details);
      sKeys.put("layout/booklibraryui_fragment_book_list_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_book_list);
      sKeys.put("layout/booklibraryui_fragment_composition_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_composition);
      sKeys.put("layout/booklibraryui_fragment_filter_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_filter);
      sKeys.put("layout/booklibraryui_fragment_library_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_library);
      sKeys.put("layout/booklibraryui_fragment_playlist_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_playlist);
      sKeys.put("layout/booklibraryui_fragment_podcast_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_podcast);
      sKeys.put("layout/booklibraryui_fragment_search_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_fragment_search);
      // The tags for the two layouts that the View[] overload also handles resolve like any other.
      // getLayoutId does not distinguish single-root from multi-root layouts.
      sKeys.put("layout/booklibraryui_library_segmented_control_segments_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_library_segmented_control_segments);
      sKeys.put("layout/booklibraryui_loading_error_overlay_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_error_overlay);
      sKeys.put("layout/booklibraryui_loading_spinner_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_spinner);
      sKeys.put("layout/booklibraryui_loading_spinner_overlay_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_loading_spinner_overlay);
      sKeys.put("layout/booklibraryui_main_layout_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_main_layout);
      sKeys.put("layout/booklibraryui_media_filter_picker_item_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_media_filter_picker_item);
      sKeys.put("layout/booklibraryui_miniplayer_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_miniplayer);
      sKeys.put("layout/booklibraryui_progress_overlay_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_progress_overlay);
      sKeys.put("layout/booklibraryui_rate_book_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_rate_book);
      sKeys.put("layout/booklibraryui_search_button_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_search_button);
      sKeys.put("layout/booklibraryui_segmented_control_book_type_segments_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_segmented_control_book_type_segments);
      sKeys.put("layout/booklibraryui_spinner_dialog_0", fi.selbenix.booklibraryui.R.layout.booklibraryui_spinner_dialog);
      // The two unprefixed layouts, empty_sheet_layout and reading_activity_action_bar_layout,
      // keep exactly the same strings here as in their switch cases.
      sKeys.put("layout/empty_sheet_layout_0", fi.selbenix.booklibraryui.R.layout.empty_sheet_layout);
      sKeys.put("layout/reading_activity_action_bar_layout_0", fi.selbenix.booklibraryui.R.layout.reading_activity_action_bar_layout);
      // This is the last of the 44 tag entries, and its value resolves to key 44 in getDataBinder.
      sKeys.put("layout/toc_entry_0", fi.selbenix.booklibraryui.R.layout.toc_entry);
    }

    /**
     * As with InnerBrLookup, the private constructor leaves only the static map in use, and that
     * map is built on the first access to InnerLayoutIdLookup.sKeys, for example the first call to
     * getLayoutId with a non-null tag.
     */
    private InnerLayoutIdLookup() {}
  }
}
