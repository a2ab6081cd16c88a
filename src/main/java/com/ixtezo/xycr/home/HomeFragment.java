/*
 * Home screen with a title bar showing the chosen school and an order-list shortcut, three buttons
 * that open the order form with different ORDER_TYPE values, and an advertisement carousel. Ad
 * data is requested once in onCreate; when it arrives, the indicator dots and the pager are
 * rebuilt through initAdModule and rotation starts. Rotation runs on UiHandler messages that call
 * changeAdvertisement, which queues the next tick itself; onResume starts the chain and onPause
 * cancels every pending message. The fragment also listens for DataModel message events and
 * switches the chat icon between its unread and normal images based on the app-wide notice counts.
 */
package com.ixtezo.xycr.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.Ad;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.db.bean.School;
import com.ixtezo.xycr.db.dao.SchoolDao;
import com.ixtezo.xycr.mode.DataModel;
import com.ixtezo.xycr.mode.ImageShowListener;
import com.ixtezo.xycr.mode.OnMessageListener;
import com.ixtezo.xycr.mode.event.MessageChangedEvent;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.AdHttpIn;
import com.ixtezo.xycr.net.support.AdHttpOut;
import com.ixtezo.xycr.user.SchoolPicker;
import com.ixtezo.xycr.util.ImageLoaderConfig;
import com.ixtezo.xycr.util.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页界面
 */

public class HomeFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, OnMessageListener {
    private static final int SCHOOL_REQUEST_CODE = 1;
    private static final int HANDLER_ADVERTISEMENT = 0;
    /**
     * Delay between carousel pages in milliseconds, so 5000 is five seconds.
     */
    private static final int ADVERTISEMENT_DELAY = 5000;
    private DataModel dataModel;
    private ViewPager vp_pager;
    private RadioGroup radioGroup;
    private TextView tv_school;
    private ImageView iv_chat;
    /**
     * Static, so it is shared by all instances. It is the counter changeAdvertisement uses to
     * choose the next page, and initAdModule resets it to 0.
     */
    private static int adPosition = 0;
    private List<Ad> adList;
    private UiHandler uiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before gainAdData, because the response callback cancels this handler's
        // messages.
        uiHandler = new UiHandler(this);
        dataModel = DataModel.getInstance();
        adList = new ArrayList<>();
        // Runs before onCreateView; the result is shown through initAdModule(null), which relies
        // on the pager and dot group that onCreateView found.
        gainAdData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // 标题栏
        ((TextView) rootView.findViewById(R.id.title_bar_title)).setText(R.string.fragment_home);
        tv_school = (TextView) rootView.findViewById(R.id.title_bar_school);
        // The stored school is looked up only to see whether it exists. The label text comes from
        // UserData.schoolName, and a fallback text is shown when the id has no row.
        School school = SchoolDao.getInstance().getData(UserData.getInstance().schoolId);
        if (school != null) {
            tv_school.setText(UserData.getInstance().schoolName);
        } else {
            tv_school.setText("学校");
        }
        iv_chat = (ImageView) rootView.findViewById(R.id.title_bar_action_image);
        iv_chat.setOnClickListener(this);


        // 下单的视图
        rootView.findViewById(R.id.home_express).setOnClickListener(this);
        rootView.findViewById(R.id.home_hitchhike).setOnClickListener(this);
        rootView.findViewById(R.id.home_reward).setOnClickListener(this);

        // 学校视图
        rootView.findViewById(R.id.title_bar_school).setOnClickListener(this);

        // 初始化广告模块
        dataModel.addEventListener(this);
        // Called with the root view, it finds the pager and the dot group and binds an adapter
        // over the current ad list, which may still be empty. It does not schedule rotation;
        // onResume does that.
        initAdModule(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the chat icon from the current counts instead of waiting for the next event.
        messageStateChanged(MessageChangedEvent.MSG_EMPTY, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addEventListener in onCreateView, so events stop reaching a fragment
        // without views.
        dataModel.removeEventListener(this);
    }

    /**
     * 获取广告数据
     */
    private void gainAdData() {
        AdHttpIn in = new AdHttpIn();
        in.setActionListener(new HttpIn.ActionListener<AdHttpOut>() {
            @Override
            public void onSuccess(AdHttpOut result) {
                // Pending rotation ticks are cancelled before the list changes, so an old tick
                // cannot page through the replaced list; initAdModule(null) then schedules a fresh
                // one. An empty result clears the list but rebuilds nothing.
                uiHandler.removeCallbacksAndMessages(null);
                adList.clear();
                if (result.dataList.size() > 0) {
                    adList.addAll(result.dataList);
                    adPosition = 0;
                    initAdModule(null);
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 广告轮播
     */
    public void changeAdvertisement() {
        // With zero or one ad nothing rotates and the chain stops here. Otherwise the counter is
        // taken modulo the list size: with three ads, adPosition values 0, 1, 2 and 3 show pages
        // 0, 1, 2 and 0. Each call queues the next tick, so one message keeps the rotation going.
        if (adList.size() > 1) {
            vp_pager.setCurrentItem(adPosition % adList.size());
            adPosition++;
            uiHandler.sendEmptyMessageDelayed(HANDLER_ADVERTISEMENT, ADVERTISEMENT_DELAY);
        }
    }

    /**
     * 初始化广告模块
     */
    private void initAdModule(View rootView) {
        // A non-null root means first setup from onCreateView. Null means a reload after new ad
        // data, when the old dots are removed before being recreated.
        if (rootView != null) {
            vp_pager = (ViewPager) rootView.findViewById(R.id.advertisement_pager);
            radioGroup = (RadioGroup) rootView.findViewById(R.id.advertisement_group);
        } else {
            radioGroup.removeAllViews();
        }
        radioGroup.setOnCheckedChangeListener(this);
        int dp8 = getResources().getDimensionPixelSize(R.dimen.dp8);
        for (int i = 0; i < adList.size(); i++) {
            RadioButton rb = new RadioButton(getActivity());
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(dp8, dp8);
            // The first dot has no left margin and starts checked; each later dot is spaced dp8
            // from the one before it.
            if (i > 0) {
                lp.setMargins(dp8, 0, 0, 0);
            } else {
                rb.setChecked(true);
            }
            // Dot i gets the id advertisement_group + 1 + i, the same formula onPageSelected uses;
            // for example, page 2 checks advertisement_group + 3.
            rb.setId(R.id.advertisement_group + 1 + i);
            // The radio circle is replaced by a transparent drawable, so only the background
            // resource shows as the dot.
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setBackgroundResource(R.drawable.view_pager_index);
            radioGroup.addView(rb, lp);
        }
        if (adList.size() > 0) {
            radioGroup.check(R.id.advertisement_group + 1);
        }

        // A new adapter is set on every call so the pager sees the reloaded list; getCount reads
        // adList directly.
        vp_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is an inflated ImageView whose image is loaded from the ad's url by
                // the image loader.
                ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.item_advertisement, vp_pager, false);
                ImageLoader.getInstance().displayImage(adList.get(position).url, imageView, ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());

                container.addView(imageView);
                return imageView;
            }
        });

        // 开启轮播
        adPosition = 0;
        vp_pager.setOnPageChangeListener(this);
        // Only the reload path schedules rotation here; on first setup, onResume sends the first
        // tick.
        if (rootView == null) {
            uiHandler.sendEmptyMessageDelayed(HANDLER_ADVERTISEMENT, ADVERTISEMENT_DELAY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the rotation chain; onPause clears it so that pages do not turn while the
        // fragment is paused.
        uiHandler.sendEmptyMessageDelayed(HANDLER_ADVERTISEMENT, ADVERTISEMENT_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_express: {
                Intent intent = new Intent(getActivity(), MakeOrderActivity.class);
                // ORDER_TYPE selects the form: MakeOrderActivity uses a separate layout for 3 and
                // sets titles for 1, 2 and 3.
                intent.putExtra("ORDER_TYPE", 1);
                startActivity(intent);
            }
            break;
            case R.id.home_hitchhike: {
                Intent intent = new Intent(getActivity(), MakeOrderActivity.class);
                intent.putExtra("ORDER_TYPE", 2);
                startActivity(intent);
            }
            break;
            case R.id.home_reward: {// 打赏
                Intent intent = new Intent(getActivity(), MakeOrderActivity.class);
                intent.putExtra("ORDER_TYPE", 3);
                startActivity(intent);
            }
            break;
            case R.id.title_bar_action_image: {
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                intent.putExtra("ORDER_STATUS", 2);
                startActivity(intent);
                break;
            }
            case R.id.title_bar_school:  // 学校
                // The picked school comes back in onActivityResult under SCHOOL_REQUEST_CODE.
                startActivityForResult(new Intent(getActivity(), SchoolPicker.class), SCHOOL_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the rotation counter in step with swipes, so rotation continues from the page the
        // user left, and checks the matching dot.
        adPosition = position;
        radioGroup.check(R.id.advertisement_group + 1 + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored. A result without SCHOOL_ID reads as 0 and leaves the
        // current school unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCHOOL_REQUEST_CODE: { //学校变化
                    int schoolId = data.getIntExtra("SCHOOL_ID", 0);
                    String schoolName = data.getStringExtra("SCHOOL_NAME");
                    if (schoolId != 0) {
                        // Only the in-memory UserData and the title label are updated here.
                        UserData.getInstance().schoolName = schoolName;
                        UserData.getInstance().schoolId = schoolId;
                        tv_school.setText(schoolName);
                    }
                    break;
                }

            }
        }
    }

    static class UiHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while ticks are still queued; once it
         * is cleared, a tick does nothing.
         */
        WeakReference<HomeFragment> mFragment;

        UiHandler(HomeFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = mFragment.get();
            switch (msg.what) {
                case HANDLER_ADVERTISEMENT:
                    if (fragment != null) {
                        fragment.changeAdvertisement();
                    }
                    break;
            }
        }

    }

    /**
     * 接收到消息
     */
    @Override
    public boolean messageStateChanged(int noticeType, Msg msg) {
        // The icon shows unread as soon as any entry in the app-wide notice array is above zero,
        // and normal otherwise; for example, values {0, 2} give unread. The method returns false
        // in both cases.
        SparseIntArray map = MainApp.getContext().notice;
        for (int i = 0; i < map.size(); i++) {
            if (map.valueAt(i) > 0) {
                iv_chat.setImageResource(R.drawable.home_session_unread);
                return false;
            }
        }
        iv_chat.setImageResource(R.drawable.home_session_normal);
        return false;
    }
}
