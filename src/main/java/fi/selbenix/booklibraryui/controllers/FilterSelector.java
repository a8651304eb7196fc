/*
 * Contract for a component that exposes the currently selected Filter, with a nested
 * SelectionListener callback for selection changes; onDestroyView defaults to doing nothing.
 */
package fi.selbenix.booklibraryui.controllers;

public interface FilterSelector {
   Filter getCurrentSelection();

   void verifyCurrentFilterSelection();

   default void onDestroyView() {
   }

   public interface SelectionListener {
      void onSelectionDidChange(Filter selectedFilter);
   }

   public static final class DefaultImpls {
   }
}
