// Stand-in for the StickyListHeaders list library (can't be had here): an adapter that also gives
// each item's section header; items with the same header id share one header.
package com.matrix.indexlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
