/*
 * Shows the schools returned by SchoolDao in a sticky-header list and hands the tapped school back
 * to the caller. The list is sorted once in onCreate and stored in schoolList, and the same list
 * object is given to SchoolAdapter. onItemClick reads the school at the tapped position, puts its
 * id and name into the result intent as "SCHOOL_ID" and "SCHOOL_NAME", and finishes with
 * RESULT_OK. Pressing the title bar's return button finishes without setting a result.
 */
package com.ixtezo.xycr.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.matrix.indexlistview.StickyListHeadersListView;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.db.bean.School;
import com.ixtezo.xycr.db.dao.SchoolDao;

import java.util.Collections;
import java.util.List;

/**
 * 校园选择
 * 
 */
public class SchoolPicker extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener {

	/**
	 * The same list object backs both the adapter rows and onItemClick, so a row position is also
	 * an index into this list.
	 */
	private List<School> schoolList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_picker);
		((TextView) findViewById(R.id.title_bar_title))
				.setText(R.string.activity_school_picker);
		schoolList = SchoolDao.getInstance().getData();
		// Sorts in place before the adapter is built, so the order shown on screen matches the
		// indices used in onItemClick.
		Collections.sort(schoolList);
		TextView empty = (TextView) findViewById(R.id.empty_view);
		findViewById(R.id.title_bar_return).setOnClickListener(this);

		StickyListHeadersListView mListView = (StickyListHeadersListView) findViewById(R.id.school_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnStickyHeaderOffsetChangedListener(this);
		mListView.setOnStickyHeaderChangedListener(this);
		mListView.setStickyHeaderTopOffset(-1);
		// The empty view is shown instead of the list when the DAO returns no schools.
		mListView.setEmptyView(empty);
		SchoolAdapter mAdapter = new SchoolAdapter(this, schoolList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_return:
			finish();
			break;
		}
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView listView,
			View header, int itemPosition, long headerId) {
	}

	@TargetApi(11)
	@Override
	public void onStickyHeaderOffsetChanged(
			StickyListHeadersListView listView, View header, int offset) {
		if (Build.VERSION.SDK_INT >= 11) {
		}
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView listView, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as a list index, so every row must map one to one onto
		// schoolList with no extra rows in between.
		School school = schoolList.get(position);
		Intent intent = new Intent();
		intent.putExtra("SCHOOL_ID", school.id);
		intent.putExtra("SCHOOL_NAME", school.schoolName);
		setResult(RESULT_OK, intent);
		finish();
	}

}
