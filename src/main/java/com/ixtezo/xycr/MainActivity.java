/*
 * Decides at launch whether a stored login exists. Without one it opens LoginActivity and closes
 * itself. Otherwise it connects the chat service through MainApp and stacks the home and user
 * fragments in one container. The tabs switch by showing one fragment and hiding the other, so
 * both keep their state instead of being recreated. A separate order-pool button opens
 * OrderPoolActivity.
 */
package com.ixtezo.xycr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.home.HomeFragment;
import com.ixtezo.xycr.home.OrderPoolActivity;
import com.ixtezo.xycr.user.LoginActivity;
import com.ixtezo.xycr.user.UserFragment;

/**
 * 主界面：首页和个人中心两个标签
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG_HOME = "home";
    private static final String TAG_USER = "user";

    private Fragment homeFragment;
    private Fragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 登录状态在 UserData 构造时读取
        UserData.getInstance();
        if (!UserData.isEnable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here keeps the finishing activity from setting a layout, adding fragments
            // or binding the chat service.
            return;
        }
        // 保存了登录状态直接进入时连接聊天服务
        MainApp.getContext().bindMainService();

        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the FragmentManager has already restored both fragments under these
        // tags, so they are looked up first; adding them again would stack a second pair in the
        // container.
        homeFragment = fm.findFragmentByTag(TAG_HOME);
        userFragment = fm.findFragmentByTag(TAG_USER);
        // Both fragments are added in one transaction, so a missing home fragment means neither
        // exists.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            userFragment = new UserFragment();
            // The user fragment is added already hidden, so the home tab is what shows first.
            fm.beginTransaction()
                    .add(R.id.main_container, homeFragment, TAG_HOME)
                    .add(R.id.main_container, userFragment, TAG_USER)
                    .hide(userFragment)
                    .commit();
        }

        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        findViewById(R.id.main_order_pool).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the two tabs leaves the visible fragment unchanged.
        switch (checkedId) {
            case R.id.main_tab_home:
                getSupportFragmentManager().beginTransaction().show(homeFragment).hide(userFragment).commit();
                break;
            case R.id.main_tab_user:
                getSupportFragmentManager().beginTransaction().show(userFragment).hide(homeFragment).commit();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_order_pool: // 订单池
                startActivity(new Intent(this, OrderPoolActivity.class));
                break;
        }
    }
}
