/*
 * Supplies the rows of a table-of-contents list, each showing an entry's title and, when known,
 * its page number. Top-level entries are bold with no margin, and deeper ones are lighter and
 * shifted right by a fixed step per level. setTocEntries and setTheme replace the data or the
 * colours, then call notifyDataSetChanged so the visible rows are redrawn.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;

import java.util.List;

class TocViewAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    /**
     * Horizontal margin for one indentation level, taken from the helper's conversion of 20 at
     * construction; an entry at level 3 gets three times this value.
     */
    private final int mIndentationWidth;

    private List<TocViewEntry> mTocEntries;
    private Theme mTheme;

    public TocViewAdapter(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
        mTheme = Theme.getDefaultTheme(mLayoutInflater.getContext());

        mIndentationWidth = (int) Helpers.convertDpToPixels(mLayoutInflater.getContext(), 20);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the list view asks for no rows and getView
        // is not reached while mTocEntries is null.
        return (mTocEntries != null ? mTocEntries.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (mTocEntries != null ? mTocEntries.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TocEntryViewHolder viewHolder = new TocEntryViewHolder();
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.toc_entry, parent, false);
            viewHolder.titleLabel = convertView.findViewById(R.id.tocEntryTitleLabel);
            viewHolder.pageNumberLabel = convertView.findViewById(R.id.tocEntryPageNumberLabel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TocEntryViewHolder) convertView.getTag();
        }

        Assertions.assertTrue(mTocEntries != null);
        TocViewEntry entry = mTocEntries.get(position);

        viewHolder.titleLabel.setText(entry.getTitle());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.titleLabel.getLayoutParams();

        // Both branches set typeface and margin because rows are recycled: a row last used for a
        // nested entry would otherwise keep its indentation when it shows a top-level one.
        if (entry.getIndentationLevel() == 0) {
            viewHolder.titleLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            layoutParams.leftMargin = 0;
        } else {
            viewHolder.titleLabel.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            layoutParams.leftMargin = entry.getIndentationLevel() * mIndentationWidth;
        }

        if (entry.getPageNumber() != null) {
            viewHolder.pageNumberLabel.setText(Integer.toString(entry.getPageNumber()));
        } else {
            // Clearing the text stops a recycled row from showing the previous entry's page
            // number.
            viewHolder.pageNumberLabel.setText(null);
        }

        viewHolder.titleLabel.setTextColor(mTheme.getTocEntryTitleColor());
        // The mask keeps the colour's RGB and ANDs its alpha with 0x66, so an opaque 0xFF000000
        // becomes 0x66000000, a faint version of the text colour.
        viewHolder.pageNumberLabel.setTextColor(mTheme.getTextColor() & 0x66FFFFFF);

        return convertView;
    }

    public void setTheme(Theme theme) {
        mTheme = theme;
        notifyDataSetChanged();
    }

    public void setTocEntries(List<TocViewEntry> tocEntries) {
        mTocEntries = tocEntries;
        notifyDataSetChanged();
    }

    public static class TocEntryViewHolder {
        TextView titleLabel;
        TextView pageNumberLabel;
    }
}
