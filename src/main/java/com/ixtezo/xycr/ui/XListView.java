/*
 * ListView that turns a downward drag from its top into one onRefresh call. ACTION_DOWN records
 * the raw Y only when the list is at its top. A later MOVE or UP more than 60dp below that point
 * fires the listener. The refreshing flag blocks further calls until stopRefresh, and every event
 * still reaches ListView.
 */
package com.ixtezo.xycr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表：在顶部向下拉超过一定距离时回调 onRefresh
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();
    }

    // 触发刷新的下拉距离（dp）
    private static final int PULL_DISTANCE = 60;

    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean refreshing = false;
    /**
     * -1 means no pull is being tracked for the current gesture.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // 不支持上拉加载
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = isAtTop() ? ev.getRawY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With density 2 the threshold is 120 px, so a press at raw Y 300 fires once the
                // finger passes 420.
                float distance = PULL_DISTANCE * getResources().getDisplayMetrics().density;
                if (downY >= 0 && ev.getRawY() - downY > distance) {
                    // 每次下拉只触发一次
                    downY = -1;
                    if (pullRefreshEnable && !refreshing && listener != null) {
                        refreshing = true;
                        listener.onRefresh();
                    }
                }
                if (ev.getAction() == MotionEvent.ACTION_UP)
                    downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
