package com.ixtezo.xycr.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.School;
import com.ixtezo.xycr.db.dao.SchoolDao;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.net.support.OrderPoolHttpIn;
import com.ixtezo.xycr.net.support.OrderPoolHttpOut;
import com.ixtezo.xycr.user.LoginActivity;
import com.ixtezo.xycr.user.OrderDetailActivity;
import com.ixtezo.xycr.user.SchoolPicker;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 抢单池
 */
public class OrderPoolActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView empty;
    private View progress;
    private List<Order> orderList;
    private BaseAdapter mAdapter;
    private ListView mListView;
    /**
     * The last page requested. gainNetData pre-increments it, so resetting it to 0 makes the next
     * request ask for page 1.
     */
    private int curPage;
    /**
     * Cleared when a page comes back empty. It stops scroll-triggered loading until a refresh or a
     * reset.
     */
    private boolean continueLoad;
    private TextView tv_school;// 学校
    private SwipeRefreshLayout swipeRefreshLayout;

    private final static int REQUEST_CODE_DETAIL = 1;
    private final static int REQUEST_CODE_SCHOOL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pool);
        ((TextView) findViewById(R.id.title_bar_title))
                .setText(R.string.activity_order_pool);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        tv_school = (TextView) findViewById(R.id.title_bar_school);
        School school = SchoolDao.getInstance().getData(
                UserData.getInstance().schoolId);
        // The stored school name is shown only if its id exists in the local school table.
        // Otherwise a placeholder is shown.
        if (school != null)
            tv_school.setText(UserData.getInstance().schoolName);
        else
            tv_school.setText("学校");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // SwipeRefreshLayout控件加入刷新内容时候所需要设置的颜色
        swipeRefreshLayout.setColorScheme(R.color.user_icon_7,
                R.color.user_icon_5, R.color.user_icon_2, R.color.user_icon_4);
        // 设置监听
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts from page 1, which replaces the list instead of
                        // appending to it.
                        curPage = 0;
                        continueLoad = true;
                        gainNetData();
                    }
                });

        progress = findViewById(R.id.progress_bar);
        empty = (TextView) findViewById(R.id.empty_view);
        findViewById(R.id.title_bar_school).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.order_list);
        curPage = 0;
        continueLoad = true;
        orderList = new ArrayList<>();
        mAdapter = new OrderAdapter(this, orderList);
        // The first request may start before the adapter is attached, since it only touches
        // mListView, which is already found.
        gainNetData();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(scrollListener);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.title_bar_school:
                startActivityForResult(new Intent(this, SchoolPicker.class),
                        REQUEST_CODE_SCHOOL);
                break;
        }
    }

    /**
     * 获取网络数据
     */
    private void gainNetData() {
        // The progress view only appears while the list is empty, so existing rows stay visible
        // while further pages load.
        setEmptyView(progress);
        OrderPoolHttpIn in = new OrderPoolHttpIn();
        in.addData("super_school_id", UserData.getInstance().schoolId, true);
        in.addData("_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)), true);
        // The type is always 999; only the school and the page vary between requests.
        in.addData("type_id", 999, true);
        in.addData("page", ++curPage, true);
        in.addData("page_size", 10, true);
        in.setActionListener(new HttpIn.ActionListener<OrderPoolHttpOut>() {
            @Override
            public void onSuccess(OrderPoolHttpOut result) {
                swipeRefreshLayout.setRefreshing(false);
                setEmptyView(empty);
                empty.setText(R.string.empty_order);
                // Page 1 replaces the list; later pages append to it.
                if (curPage == 1)
                    orderList.clear();
                // An empty page means there is nothing further, so scroll loading stops.
                if (result.dataList.size() > 0)
                    orderList.addAll(result.dataList);
                else
                    continueLoad = false;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo,
                                  JSONObject jsonObject) {
                swipeRefreshLayout.setRefreshing(false);
                empty.setText(errInfo);
                // Undo the increment so the next attempt asks for the same page again.
                curPage--;
                setEmptyView(empty);
            }
        });
        HttpClient.post(in);
    }

    private void setEmptyView(View view_empty) {
        View view = mListView.getEmptyView();
        if (view != null)
            view.setVisibility(View.GONE);
        mListView.setEmptyView(view_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only super users can open an order. Others get a message matching their status, and
        // status 3 signs out and goes to login.
        if (UserData.getInstance().isSuper) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            Order order = orderList.get(position);
            intent.putExtra("ROLE", 1);
            intent.putExtra("ORDER", order);
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        } else {
            switch (UserData.getInstance().status) {
                case 1:
                    Tools.showToast("你还不是超人，请前往个人中心升级");
                    break;
                case 2:
                    Tools.showToast("信息正在审核中，耐心等待");
                    break;
                case 3:
                    Tools.showToast("信息审核成功，重新登陆");
                    UserData.logout();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    break;
                case 4:
                    Tools.showToast("信息审核失败，请重新提交");
                    break;
                default:
                    Tools.showToast("你还不是超人，请前往个人中心升级");
                    break;
            }
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean isLastRow = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Marks that the last item has come into view. The load itself waits until scrolling
            // settles.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount > 0)
                isLastRow = true;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads one page per idle stop at the bottom. It then waits until the last row is
            // reached again.
            if (continueLoad && isLastRow
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                gainNetData();
                isLastRow = false;
            }
        }
    };

    /**
     * 抢单及选择学校回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DETAIL:
                    // The pool changed after acting on an order, so it reloads from page 1.
                    curPage = 0;
                    continueLoad = true;
                    gainNetData();
                    // A returned intent carries the extras for the conversation, so it is reused
                    // to open SessionActivity.
                    if (data != null) {
                        //进入对话界面
                        data.setClass(this, SessionActivity.class);
                        startActivity(data);
                    }
                    break;
                case REQUEST_CODE_SCHOOL:
                    int schoolId = data.getIntExtra("SCHOOL_ID", 0);
                    String schoolName = data.getStringExtra("SCHOOL_NAME");
                    // An id of 0 means no school was chosen, so the current school stays.
                    if (schoolId != 0) {
                        UserData.getInstance().schoolName = schoolName;
                        // UserData is updated before reloading because the request reads schoolId
                        // from it.
                        UserData.getInstance().schoolId = schoolId;
                        tv_school.setText(schoolName);
                        curPage = 0;
                        continueLoad = true;
                        gainNetData();
                    }
                    break;
            }
        }
    }
}
