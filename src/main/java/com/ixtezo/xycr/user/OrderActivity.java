/*
 * Lists the user's orders in a ListView, filtered by the status and role from the launching Intent
 * and by an order type chosen from a drop-down popup. Every reload goes through gainNetData. It
 * empties the shared orderList, shows a spinner as the list's empty view, and posts a request
 * whose callback either refills the list or shows a message. Reloads are triggered by the
 * super-user radio pair, a popup pick, or a RESULT_OK back from OrderDetailActivity. onCreate must
 * run initData before the title logic, and initUI before combine, because combine's first load
 * uses the views and adapter the earlier steps set up.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.home.OrderAdapter;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.net.support.OrderListHttpIn;
import com.ixtezo.xycr.net.support.OrderListHttpOut;
import com.ixtezo.xycr.util.Des;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Matched in onActivityResult so only results coming back from the detail screen trigger a
     * reload.
     */
    private static final int REQUEST_CODE_DETAIL = 1;
    private View progress;
    private TextView empty;
    private ListView mListView;
    private ToggleButton tb_type;
    private PopupWindow popupWindow;

    /**
     * Same list instance the adapter holds; it is cleared and refilled in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<Order> orderList;
    private OrderAdapter mAdapter;
    /**
     * orderStatus, orderType and role are read from these fields by every request; 999 is the
     * value the title and type labels treat as all, and role 2 and 1 match the first and second
     * radio buttons.
     */
    private int orderStatus;
    private int orderType;
    private int role;

    private void initData() {
        // Missing extras fall back to status 999 and role 2.
        orderStatus = getIntent().getIntExtra("ORDER_STATUS", 999);
        role = getIntent().getIntExtra("ROLE", 2);
        // Starts at 999, which onClick pairs with the first popup entry and combine's initial
        // toggle label.
        orderType = 999;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initData();

        TextView title = (TextView) findViewById(R.id.title_bar_title);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.title_bar_group);

        // Super users get a radio pair instead of a plain title, except for status 2, whose title
        // text depends on role in the branch below.
        if (UserData.getInstance().isSuper && orderStatus != 2) {
            radioGroup.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            RadioButton rb1 = (RadioButton) findViewById(R.id.title_bar_radio1);
            RadioButton rb2 = (RadioButton) findViewById(R.id.title_bar_radio2);
            rb1.setText("我的订单");
            rb2.setText("我的抢单");
            // Checked before the listener is attached, so this initial selection sends no request;
            // combine performs the first load.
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
                    // role is assigned first because gainNetData reads it from the field when
                    // building the request.
                    gainNetData();
                }
            });
        } else {
            // Statuses not listed here keep the layout's default title text.
            switch (orderStatus) {
                case 0:
                    title.setText("已取消订单");
                    break;
                case 2:
                    if (role == 1)
                        title.setText("待收款订单");
                    else
                        title.setText("待付款订单");
                    break;
                case 4:
                    title.setText("历史订单");
                    break;
                case 999:
                    title.setText("所有订单");
                    break;
            }
            title.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
        }

        initUI();
        combine();
    }

    /**
     * Resets the list to a loading state, then asks the server for page 1 using the current
     * orderStatus, orderType and role, with the user id encrypted through Des; the listener fills
     * orderList on success or puts the error text in the empty view.
     */
    private void gainNetData() {
        orderList.clear();
        setEmptyView(progress);
        // Notifying on the now-empty list lets the ListView show the progress view until the
        // response arrives.
        mAdapter.notifyDataSetChanged();

        OrderListHttpIn in = new OrderListHttpIn();
        in.addData("order_status", orderStatus, true);
        in.addData("_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)), true);
        in.addData("type_id", orderType, true);
        in.addData("super_status", role, true);
        in.addData("page", 1, true);
        // Only the first 30 orders are requested.
        in.addData("page_size", 30, true);
        in.setActionListener(new HttpIn.ActionListener<OrderListHttpOut>() {
            @Override
            public void onSuccess(OrderListHttpOut result) {
                mAdapter.setRole(role);
                if (result.dataList.size() == 0) {
                    empty.setText(R.string.empty_order);
                    setEmptyView(empty);
                } else {
                    // Cleared again so only this response's rows remain before addAll.
                    orderList.clear();
                    orderList.addAll(result.dataList);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // On failure the list stays empty and the error text replaces the spinner.
                empty.setText(errInfo);
                setEmptyView(empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * ListView only tracks one empty view and does not hide the previous one when it is replaced,
     * so the old one, e.g. the spinner, is hidden first to keep spinner and message from showing
     * together.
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
        tb_type = (ToggleButton) findViewById(R.id.order_type_check);
        // The type filter is offered only when the status is 999.
        if (orderStatus != 999)
            tb_type.setVisibility(View.GONE);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        tb_type.setText("全部");
        tb_type.setOnCheckedChangeListener(this);

        // List and adapter must exist before gainNetData, which clears the list and notifies the
        // adapter.
        orderList = new ArrayList<>();
        mAdapter = new OrderAdapter(this, orderList);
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
            // Each popup entry sets orderType and the toggle label, then dismisses the window and
            // reloads; tapping the type already active does nothing and leaves the window open.
            case R.id.window_order_all:
                if (orderType != 999) {
                    orderType = 999;
                    tb_type.setText("全部");
                    popupWindow.dismiss();
                    gainNetData();
                }
                break;
            case R.id.window_order_express:
                if (orderType != 1) {
                    orderType = 1;
                    tb_type.setText("快递");
                    popupWindow.dismiss();
                    gainNetData();
                }
                break;
            case R.id.window_order_hitchhike:
                if (orderType != 2) {
                    orderType = 2;
                    tb_type.setText("顺风车");
                    popupWindow.dismiss();
                    gainNetData();
                }
                break;
            case R.id.window_order_reward:
                if (orderType != 3) {
                    orderType = 3;
                    tb_type.setText("悬赏令");
                    popupWindow.dismiss();
                    gainNetData();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checked transition opens the popup; dismiss toggles the button back, and the
        // resulting unchecked callback opens nothing.
        if (isChecked)
            popWindow(buttonView);
    }

    private void popWindow(final CompoundButton anchor) {
        View root = LayoutInflater.from(this).inflate(R.layout.window_order, null, false);
        TextView tv_all = (TextView) root.findViewById(R.id.window_order_all);
        TextView tv_express = (TextView) root.findViewById(R.id.window_order_express);
        TextView tv_hitchhike = (TextView) root.findViewById(R.id.window_order_hitchhike);
        TextView tv_reward = (TextView) root.findViewById(R.id.window_order_reward);
        TextView[] viewArray = new TextView[]{tv_all, tv_express, tv_hitchhike, tv_reward};
        for (TextView v : viewArray)
            v.setOnClickListener(this);

        int curHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Full screen width, content height, and focusable so it takes touches while shown.
        popupWindow = new PopupWindow(root, metrics.widthPixels, curHeight, true) {
            @Override
            public void dismiss() {
                super.dismiss();
                // Toggling here keeps the button's checked state tied to the window: checked while
                // it shows, unchecked once it closes by any route.
                anchor.toggle();
            }
        };
        popupWindow.setAnimationStyle(R.style.PopupSlideTop);
        popupWindow.setOutsideTouchable(true);
        // A background is set together with outside-touchable so a tap outside closes the window
        // on platform versions that need one for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The x offset shifts the window left by the anchor's own width; a 120px-wide toggle puts
        // the window's left edge 120px left of the toggle, 1px below it.
        popupWindow.showAsDropDown(anchor, -anchor.getWidth(), 1);
        popupWindow.update();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // position indexes orderList directly because the adapter wraps that same list.
        Order order = orderList.get(position);
        intent.putExtra("ORDER", order);
        intent.putExtra("ROLE", role);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen returns RESULT_OK after a grab, a cancel or its onRestart check, so
        // the list is fetched again to reflect the change.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL)
            gainNetData();
    }
}
