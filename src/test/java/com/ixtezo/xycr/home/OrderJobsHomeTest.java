package com.ixtezo.xycr.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Server.orderField;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtezo.xycr.MainActivity;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.School;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.user.LoginActivity;
import com.ixtezo.xycr.user.OrderDetailActivity;
import com.ixtezo.xycr.util.Des;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Order jobs of the home screen: home, making an order, the order pool and grabbing, chat orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsHomeTest {
    public static final String USER = "13800000001", SUPER = "13900000001", PWD = "123456";

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.startServer();
        stubserver.Server.reset();
        TestSupport.orderJobsSchools();
        TestSupport.register(USER, PWD, "小明", false);
        TestSupport.register(SUPER, PWD, "超人甲", true);
    }

    /** Leaves no logged-in user behind for the classes that follow. */
    @After
    public void tearDown() {
        TestSupport.freshProcess();
    }

    public static String enc(int id) {
        return Des.encryptDES(String.valueOf(id));
    }

    public static int id(String tel) {
        return ((JSONObject) TestSupport.orderJobsCall("login", "super_tel", Des.encryptDES(tel),
                "super_pwd", Des.encryptDES(PWD))).optInt("id");
    }

    public static int order(int lazyId, int type, String desc) {
        return ((JSONObject) TestSupport.orderJobsCall("order", "order_money", "5", "type_id", type,
                "detail_desc", desc, "lazy_id", lazyId)).optInt("id");
    }

    public static void grab(int orderId, int superId) {
        TestSupport.orderJobsCall("grab_order", "order_id", enc(orderId), "super_id", enc(superId));
    }

    public static String toastAfter(View view) {
        ShadowToast.reset();
        view.performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    public static Order item(ListView list, int position) {
        return (Order) list.getAdapter().getItem(position);
    }

    /** Waits until the screen's order list holds count orders, and gives their ids. */
    public static List<Integer> shown(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.order_list);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == count));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(item(list, i).id);
        }
        return ids;
    }

    /** Opens an entry of the user tab and the screen it starts. */
    public static Activity mine(MainActivity main, int entry) {
        main.findViewById(R.id.main_tab_user).performClick();
        main.getSupportFragmentManager().findFragmentByTag("user").getView().findViewById(entry).performClick();
        return TestSupport.next(main);
    }

    static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /** The ad indicators take the ids from advertisement_group + 1 on: the view with the id that is no indicator. */
    static View button(View view, int id) {
        if (view.getId() == id && !(view instanceof RadioButton)) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = button(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    static String pick(Activity from, String schoolName) {
        Intent request = shadowOf(from).peekNextStartedActivity();
        Activity picker = TestSupport.next(from);
        ListView list = picker.findViewById(R.id.school_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((School) list.getAdapter().getItem(i)).schoolName.equals(schoolName)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return text(from, R.id.title_bar_school);
    }

    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void homeRotatesTheAdsShowsTheSchoolAndOpensTheThreeOrderForms() {
        MainActivity main = TestSupport.login(USER, PWD);
        View home = home(main);
        ViewPager pager = home.findViewById(R.id.advertisement_pager);
        RadioGroup dots = home.findViewById(R.id.advertisement_group);
        // the replacement serves three ads
        assertTrue(TestSupport.idleUntil(() -> dots.getChildCount() == 3 && pager.getAdapter().getCount() == 3));
        assertEquals(dots.getChildAt(0).getId(), dots.getCheckedRadioButtonId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(dots.getChildAt(1).getId(), dots.getCheckedRadioButtonId());

        int[] forms = {R.id.home_express, R.id.home_hitchhike, R.id.home_reward};
        for (int type = 1; type <= 3; type++) {
            button(home, forms[type - 1]).performClick();
            Activity form = TestSupport.next(main);
            assertTrue(form instanceof MakeOrderActivity);
            assertEquals(type, form.getIntent().getIntExtra("ORDER_TYPE", 0));
            assertEquals(type != 3, form.findViewById(R.id.order_from) != null);
        }
        assertEquals("北京大学", text(home, R.id.title_bar_school));
        home.findViewById(R.id.title_bar_school).performClick();
        assertEquals("清华大学", pick(main, "清华大学"));
        assertEquals(2, UserData.getInstance().schoolId);
    }

    @Test
    public void sentOrdersAreStoredWaitingWithTheirJoinedDescriptionAndListed() {
        MainActivity main = TestSupport.login(USER, PWD);
        button(home(main), R.id.home_express).performClick();
        Activity express = TestSupport.next(main);
        type(express, R.id.order_from, "南门");
        type(express, R.id.order_to, "3号楼");
        type(express, R.id.order_price, "5");
        type(express, R.id.order_content, "顺丰快递");
        assertEquals("下单成功", toastAfter(express.findViewById(R.id.order_submit)));
        assertTrue(express.isFinishing());
        button(home(main), R.id.home_reward).performClick();
        Activity reward = TestSupport.next(main);
        type(reward, R.id.order_price, "8");
        type(reward, R.id.order_content, "帮买午饭");
        assertEquals("下单成功", toastAfter(reward.findViewById(R.id.order_submit)));

        Activity all = mine(main, R.id.user_order_all);
        List<Integer> ids = shown(all, 2);
        assertEquals("南门------3号楼------顺丰快递", orderField(ids.get(1), "detail_desc"));
        assertEquals("帮买午饭", orderField(ids.get(0), "detail_desc"));
        assertEquals("1", orderField(ids.get(1), "order_status"));
        assertEquals("3", orderField(ids.get(0), "type_id"));
        ListView list = all.findViewById(R.id.order_list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("正在进行", text(row, R.id.order_item_status));
        assertEquals("订单需求：顺丰快递", text(row, R.id.order_item_content));
    }

    @Test
    public void theOrderFormsChecksAnswerTheirOwnMessages() {
        MainActivity main = TestSupport.login(USER, PWD);
        button(home(main), R.id.home_hitchhike).performClick();
        Activity form = TestSupport.next(main);
        View submit = form.findViewById(R.id.order_submit);
        assertEquals("请输入起点位置", toastAfter(submit));
        type(form, R.id.order_from, "南门");
        assertEquals("请输入终点位置", toastAfter(submit));
        type(form, R.id.order_to, "火车站");
        assertEquals("请输入金额", toastAfter(submit));
        type(form, R.id.order_price, "0");
        assertEquals("请输入需求", toastAfter(submit));
        type(form, R.id.order_content, "穿红衣服");
        assertEquals("金额错误", toastAfter(submit));
        assertTrue(submit.isEnabled());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aSuperPagesRefreshesAndPicksTheSchoolOfThePoolAndGrabsAnOrder() {
        int user = id(USER), superId = id(SUPER);
        for (int i = 1; i <= 12; i++) {
            order(user, 1, "单" + i);
        }
        int other = ((JSONObject) TestSupport.orderJobsCall("register", "super_name", "小红", "identifying_code",
                TestSupport.textedCode("13800000002"), "super_tel", Des.encryptDES("13800000002"), "super_pwd", Des.encryptDES(PWD), "super_sex", 2,
                "super_status", 2, "super_pic", "p.png", "super_school_id", 2)).optInt("id");
        int far = order(other, 2, "清华的单");
        MainActivity main = TestSupport.login(SUPER, PWD);
        main.findViewById(R.id.main_order_pool).performClick();
        Activity pool = TestSupport.next(main);
        ListView list = pool.findViewById(R.id.order_list);
        shown(pool, 10);
        assertEquals("单12", item(list, 0).detailDesc);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 400, 100);
        shown(pool, 12);
        assertEquals("单1", item(list, 11).detailDesc);

        int fresh = order(user, 3, "新单");
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pool.findViewById(R.id.swipe_container), 10, 500);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 10 && item(list, 0).id == fresh));

        pool.findViewById(R.id.title_bar_school).performClick();
        assertEquals("清华大学", pick(pool, "清华大学"));
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && item(list, 0).id == far));

        list.performItemClick(null, 0, 0);
        Intent request = shadowOf(pool).peekNextStartedActivity();
        Activity detail = TestSupport.next(pool);
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals("确认抢单", text(detail, R.id.order_operate1));
        assertEquals("抢单成功", toastAfter(detail.findViewById(R.id.order_operate1)));
        assertEquals("2", orderField(far, "order_status"));
        assertEquals(String.valueOf(superId), orderField(far, "super_id"));
        shadowOf(pool).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Intent chat = shadowOf(pool).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(far, ((Order) chat.getParcelableExtra("ORDER")).id);
        shown(pool, 0);
    }

    @Test
    public void aNonSupersTapInThePoolAnswersByItsVerifyStatus() {
        order(id(SUPER), 1, "快递");
        MainActivity main = TestSupport.login(USER, PWD);
        main.findViewById(R.id.main_order_pool).performClick();
        Activity pool = TestSupport.next(main);
        shown(pool, 1);
        String[] answers = {"你还不是超人，请前往个人中心升级", "信息正在审核中，耐心等待",
                "信息审核成功，重新登陆", "信息审核失败，请重新提交"};
        for (int status : new int[] {1, 2, 4, 3}) {
            UserData.getInstance().status = status;
            ShadowToast.reset();
            ((ListView) pool.findViewById(R.id.order_list)).performItemClick(null, 0, 0);
            assertEquals(answers[status - 1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(TestSupport.next(pool) instanceof LoginActivity);
        assertTrue(pool.isFinishing());
        assertFalse(UserData.isEnable());
    }

    @Test
    public void chatOrdersListTheRunningOrdersWithTheirUnreadCounts() {
        int user = id(USER), superId = id(SUPER);
        int first = order(user, 1, "甲"), second = order(user, 2, "乙");
        order(user, 3, "还没人抢");
        grab(first, superId);
        grab(second, superId);
        TestSupport.register("13900000002", PWD, "超人乙", true);
        int own = order(superId, 3, "超人自己的单");
        grab(own, id("13900000002"));
        MainActivity main = TestSupport.login(SUPER, PWD);
        ImageView icon = home(main).findViewById(R.id.title_bar_action_image);
        assertEquals(R.drawable.home_session_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TestSupport.orderJobsChat(user, superId, second, "到了吗");
        assertTrue(TestSupport.idleUntil(() -> MainApp.getContext().notice.get(second) == 1));
        assertEquals(R.drawable.home_session_unread, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        Activity chats = TestSupport.next(main);
        assertEquals(Arrays.asList(own), shown(chats, 1));
        chats.findViewById(R.id.title_bar_radio2).performClick();
        assertEquals(Arrays.asList(second, first), shown(chats, 2));
        ListView list = chats.findViewById(R.id.order_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_item_notice).getVisibility());
        assertEquals("1", text(row, R.id.order_item_notice));
        assertEquals("小明", text(row, R.id.order_item_name));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.order_item_notice).getVisibility());
        list.performItemClick(null, 0, 0);
        Intent session = shadowOf(chats).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(second, ((Order) session.getParcelableExtra("ORDER")).id);
        assertEquals(1, session.getIntExtra("ROLE", 0));
        // a chat screen the system destroys without finishing takes no more of the order's messages
        Robolectric.buildActivity(SessionActivity.class, session).setup().pause().stop().destroy();
        TestSupport.orderJobsChat(user, superId, second, "还在吗");
        assertTrue(TestSupport.idleUntil(() -> MainApp.getContext().notice.get(second) == 1));
        main.findViewById(R.id.main_tab_user).performClick();
        main.findViewById(R.id.user_logout).performClick();
        assertEquals(0, MainApp.getContext().notice.size());
    }
}
