package com.ixtezo.xycr.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.mode.DataModel;
import com.ixtezo.xycr.mode.OnMessageListener;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.net.support.OrderListHttpIn;
import com.ixtezo.xycr.net.support.OrderListHttpOut;
import com.ixtezo.xycr.util.Des;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户订单列表
 */
public class OrderListActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        OnMessageListener {
    private OrderListAdapter mAdapter;
    private TextView empty;
    private View progress;
    private List<Order> orderList;
    private ListView mListView;
    private int orderType;// 订单类型
    private int orderStatus;// 订单状态
    private int role;// 1为超人 2为用户
    private DataModel dataModel;

    private void initData() {
        // The type filter is fixed. Status and role come from the intent, and 999 and 2 are used
        // when those extras are absent.
        orderType = 999;
        orderStatus = getIntent().getIntExtra("ORDER_STATUS", 999);
        role = getIntent().getIntExtra("ROLE", 2);
        dataModel = DataModel.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initData();
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.title_bar_group);
        // Super users get two tabs instead of a plain title. Each tab change reloads the list,
        // with role 2 for my orders and role 1 for my grabbed orders.
        if (UserData.getInstance().isSuper) {// 超人模式
            radioGroup.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            RadioButton rb1 = (RadioButton) findViewById(R.id.title_bar_radio1);
            RadioButton rb2 = (RadioButton) findViewById(R.id.title_bar_radio2);
            rb1.setText("我的订单");
            rb2.setText("我的抢单");
            radioGroup.check(R.id.title_bar_radio1);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.title_bar_radio1:
                            role = 2;
                            break;
                        case R.id.title_bar_radio2:
                            role = 1;
                            break;
                    }
                    gainNetData();
                }
            });
        } else {
            title.setText(R.string.activity_order_list);
            title.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
        }
        // initUI must run before combine, because combine's first request calls setEmptyView on
        // mListView.
        initUI();
        combine();
        // Registered so that message events redraw the unread counts. It is removed in onDestroy
        // so the model stops holding this activity.
        dataModel.addEventListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows on return, so the unread badges show the current notice counts.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataModel.removeEventListener(this);
    }

    /**
     * 获取网络数据
     */
    private void gainNetData() {
        // Old rows are dropped and the progress view is shown before the request. A role switch
        // therefore never shows the previous role's orders while loading.
        orderList.clear();
        setEmptyView(progress);
        mAdapter.notifyDataSetChanged();

        OrderListHttpIn in = new OrderListHttpIn();
        in.addData("order_status", orderStatus, true);
        in.addData("_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)), true);
        in.addData("type_id", orderType, true);
        in.addData("super_status", role, true);
        in.addData("page", 1, true);
        // Only the first 30 orders are requested; this list does not page.
        in.addData("page_size", 30, true);
        in.setActionListener(new HttpIn.ActionListener<OrderListHttpOut>() {
            @Override
            public void onSuccess(OrderListHttpOut result) {
                // The role reaches the adapter together with the response, so the rows are drawn
                // for the role they were fetched with.
                mAdapter.setRole(role);
                // The list was cleared when the request started, so an empty result only needs the
                // empty message.
                if (result.dataList.size() == 0) {
                    empty.setText(R.string.empty_order);
                    setEmptyView(empty);
                } else {
                    orderList.clear();
                    orderList.addAll(result.dataList);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo,
                                  JSONObject jsonObject) {
                empty.setText(errInfo);
                setEmptyView(empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * ListView only shows or hides its current empty view. The previous one is hidden here before
     * switching, so progress and message never stay visible together.
     */
    private void setEmptyView(View view_empty) {
        View view = mListView.getEmptyView();
        if (view != null)
            view.setVisibility(View.GONE);
        mListView.setEmptyView(view_empty);
    }

    private void initUI() {
        progress = findViewById(R.id.progress_bar);
        empty = (TextView) findViewById(R.id.empty_view);
        mListView = (ListView) findViewById(R.id.order_list);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        orderList = new ArrayList<>();
        mAdapter = new OrderListAdapter(this, orderList);
        gainNetData();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, SessionActivity.class);
        // Position indexes orderList directly because no header views are added to the list.
        intent.putExtra("ORDER", orderList.get(position));
        intent.putExtra("ROLE", role);
        startActivity(intent);
    }

    @Override
    public boolean messageStateChanged(int noticeType, Msg msg) {
        mAdapter.notifyDataSetChanged();
        return false;
    }
}
