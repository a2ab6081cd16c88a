// Stand-in for the StickyListHeaders list library (can't be had here): a plain ListView whose
// setAdapter(StickyListHeadersAdapter) shows each section's header above the section's first item
// (one row = header + item), so positions stay the adapter's positions. A tap on a header goes to
// the OnHeaderClickListener, if any. No header is pinned at the top: the top offset and the two
// sticky-header listeners are only kept.
package com.matrix.indexlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition,
                long headerId, boolean currentlySticky);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header,
                int offset);
    }

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView listView, View header,
                int itemPosition, long headerId);
    }

    private OnHeaderClickListener headerClickListener;
    private OnStickyHeaderOffsetChangedListener offsetChangedListener;
    private OnStickyHeaderChangedListener headerChangedListener;
    private int stickyHeaderTopOffset;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SectionedAdapter(adapter));
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        offsetChangedListener = listener;
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        headerChangedListener = listener;
    }

    public void setStickyHeaderTopOffset(int offset) {
        stickyHeaderTopOffset = offset;
    }

    /** One row: the header (when the item starts a section) above the item. */
    private static final class Row extends LinearLayout {
        View header;
        View item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private final class SectionedAdapter implements ListAdapter {
        private final StickyListHeadersAdapter inner;

        SectionedAdapter(StickyListHeadersAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Row row;
            if (convertView instanceof Row) {
                row = (Row) convertView;
                row.removeAllViews();
            } else {
                row = new Row(parent.getContext());
            }
            final long headerId = inner.getHeaderId(position);
            if (position == 0 || inner.getHeaderId(position - 1) != headerId) {
                final View header = inner.getHeaderView(position, row.header, row);
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClickListener != null) {
                            // currentlySticky is always false here, since no header is ever
                            // pinned; the library passes true when the tap lands on the header
                            // pinned at the top.
                            headerClickListener.onHeaderClick(StickyListHeadersListView.this,
                                    header, position, headerId, false);
                        }
                    }
                });
                row.header = header;
                row.addView(header, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.item = inner.getView(position, row.item, row);
            row.addView(row.item);
            return row;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }
    }
}
