/*
 * Feeds a list of schools to a sticky-header list and a section index. The schools are grouped by
 * each school's sort character, and the list must already keep equal characters next to each
 * other. The constructor computes each group's starting position and letter once. The index
 * methods map between positions and sections using that data, and the header id is the sort
 * character itself.
 */
package com.ixtezo.xycr.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.matrix.indexlistview.StickyListHeadersAdapter;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.db.bean.School;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list it is given without copying it, so the section arrays only match the list as it
 * was at construction.
 */
class SchoolAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private LayoutInflater mInflater;
    private List<School> schoolList;
    private Integer[] sectionIndices;
    private CharSequence[] sectionChars;

    public SchoolAdapter(Context context, List<School> schools) {
        mInflater = LayoutInflater.from(context);
        schoolList = schools;
        sectionIndices = initSectionIndices();
        sectionChars = initSectionChars();
    }

    /**
     * Records the position where each run of equal sort characters begins. For example, sort
     * characters A, A, B, C, C give [0, 2, 3]. An empty list gives an empty array.
     */
    private Integer[] initSectionIndices() {
        Integer[] sections;
        if (schoolList.size() == 0) {
            sections = new Integer[0];
        } else {
            ArrayList<Integer> secIndices = new ArrayList<>();
            char lastFirstChar = schoolList.get(0).getSortChar();
            secIndices.add(0);
            for (int i = 1; i < schoolList.size(); i++) {
                if (schoolList.get(i).getSortChar() != lastFirstChar) {
                    lastFirstChar = schoolList.get(i).getSortChar();
                    secIndices.add(i);
                }
            }
            sections = new Integer[secIndices.size()];
            sections = secIndices.toArray(sections);
        }
        return sections;
    }

    /**
     * Takes the letter at each section start, so A, A, B, C, C gives ["A", "B", "C"], in the same
     * order as sectionIndices.
     */
    private CharSequence[] initSectionChars() {
        CharSequence[] sectionChars = new CharSequence[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            sectionChars[i] = String.valueOf(schoolList.get(sectionIndices[i])
                    .getSortChar());
        }
        return sectionChars;
    }

    @Override
    public int getCount() {
        return schoolList.size();
    }

    @Override
    public School getItem(int position) {
        return schoolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        School school = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_school, parent, false);
        }

        ((TextView) convertView).setText(school.schoolName);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sectionChars;
    }

    /**
     * Clamps the section into range. A section past the end maps to the last group's start, and an
     * empty list maps to 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (sectionIndices.length == 0) {
            return 0;
        }

        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    /**
     * Finds the first start greater than the position and returns the section before it. For
     * starts [0, 2, 3], position 1 gives 0 and position 4 runs off the loop and gives 2. With no
     * sections it returns -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        School school = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_school_header, parent, false);
        }

        ((TextView) convertView).setText(String.valueOf(school.getSortChar()));

        return convertView;
    }

    /**
     * The char code of the sort character, for example 65 for 'A', so all items in a run share one
     * header.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getSortChar();
    }
}
