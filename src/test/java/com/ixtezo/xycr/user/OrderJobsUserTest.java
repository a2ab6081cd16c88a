package com.ixtezo.xycr.user;

import static com.ixtezo.xycr.home.OrderJobsHomeTest.PWD;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.SUPER;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.USER;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.grab;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.id;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.item;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.order;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.text;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.xycr.MainActivity;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Order jobs of the user screens: my orders, and the order detail with cancel and pay. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsUserTest {
    private int user, superId;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.startServer();
        stubserver.Server.reset();
        TestSupport.orderJobsSchools();
        TestSupport.register(USER, PWD, "小明", false);
        TestSupport.register(SUPER, PWD, "超人甲", true);
        user = id(USER);
        superId = id(SUPER);
    }

    @After
    public void tearDown() {
        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        TestSupport.freshProcess();
    }

    private static String enc(int id) {
        return Des.encryptDES(String.valueOf(id));
    }

    private static OrderActivity mine(MainActivity main, int entry) {
        main.findViewById(R.id.main_tab_user).performClick();
        main.getSupportFragmentManager().findFragmentByTag("user").getView().findViewById(entry).performClick();
        return (OrderActivity) TestSupport.next(main);
    }

    private static List<Integer> shown(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.order_list);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == count));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(item(list, i).id);
        }
        return ids;
    }

    private static void filter(OrderActivity screen, int entry) {
        screen.findViewById(R.id.order_type_check).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Taps a row of a list screen and starts the detail it asks for. */
    private static ActivityController<OrderDetailActivity> detail(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.order_list);
        list.performItemClick(null, position, position);
        return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    private static void back(Activity screen, Activity detail) {
        Intent request = new Intent(screen, OrderDetailActivity.class);
        shadowOf(screen).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void myOrdersShowTheRightOrdersByStatusTypeAndRole() {
        int waiting = order(user, 1, "南门------3号楼------甲"), running = order(user, 2, "东门------火车站------乙");
        int paid = order(user, 3, "丙"), cancelled = order(user, 1, "南门------5号楼------丁"), done = order(user, 2, "西门------机场------戊");
        int own = order(superId, 3, "超人的单");
        for (int o : new int[] {running, paid, cancelled, done}) {
            grab(o, superId);
        }
        TestSupport.orderJobsCall("pay_order", "order_id", enc(paid), "super_id", enc(user));
        TestSupport.orderJobsCall("app_pay_validate", "order_id", enc(paid));
        TestSupport.orderJobsCall("cancel_order", "order_id", enc(cancelled), "super_id", enc(user));
        TestSupport.orderJobsCall("finish_order", "order_id", enc(done), "super_id", enc(superId));

        MainActivity main = TestSupport.login(USER, PWD);
        OrderActivity all = mine(main, R.id.user_order_all);
        assertEquals("所有订单", text(all.getWindow().getDecorView(), R.id.title_bar_title));
        assertEquals(Arrays.asList(done, cancelled, paid, running, waiting), shown(all, 5));
        filter(all, R.id.window_order_hitchhike);
        assertEquals("顺风车", text(all.getWindow().getDecorView(), R.id.order_type_check));
        assertEquals(Arrays.asList(done, running), shown(all, 2));
        filter(all, R.id.window_order_all);
        assertEquals(5, shown(all, 5).size());
        assertEquals(Arrays.asList(paid), shown(mine(main, R.id.user_order_history), 1));
        assertEquals(Arrays.asList(cancelled), shown(mine(main, R.id.user_order_cancel), 1));
        OrderActivity toPay = mine(main, R.id.user_order_pay_layer);
        assertEquals("待付款订单", text(toPay.getWindow().getDecorView(), R.id.title_bar_title));
        assertEquals(Arrays.asList(done, running), shown(toPay, 2));
        ListView list = toPay.findViewById(R.id.order_list);
        assertEquals("待付款", text(list.getAdapter().getView(0, null, list), R.id.order_item_status));
        OrderDetailActivity detail = detail(toPay, 1).get();
        assertEquals("￥5.0", text(detail.getWindow().getDecorView(), R.id.order_price));
        assertEquals("火车站", text(detail.getWindow().getDecorView(), R.id.order_to));

        MainActivity superMain = TestSupport.login(SUPER, PWD);
        OrderActivity mine = mine(superMain, R.id.user_order_all);
        assertEquals(Arrays.asList(own), shown(mine, 1));
        mine.findViewById(R.id.title_bar_radio2).performClick();
        assertEquals(Arrays.asList(done, cancelled, paid, running), shown(mine, 4));
        OrderActivity collect = mine(superMain, R.id.user_order_pay_super);
        assertEquals("待收款订单", text(collect.getWindow().getDecorView(), R.id.title_bar_title));
        assertEquals(Arrays.asList(done, running), shown(collect, 2));
        list = collect.findViewById(R.id.order_list);
        assertEquals("待收款", text(list.getAdapter().getView(0, null, list), R.id.order_item_status));
    }

    @Test
    public void theUserCancelsAWaitingOrAGrabbedOrderAndTheSuperOneHeGrabbed() {
        int waiting = order(user, 1, "甲"), running = order(user, 2, "乙"), grabbed = order(user, 3, "丙");
        grab(running, superId);
        grab(grabbed, superId);
        MainActivity main = TestSupport.login(USER, PWD);
        OrderActivity all = mine(main, R.id.user_order_all);
        assertEquals(Arrays.asList(grabbed, running, waiting), shown(all, 3));
        OrderDetailActivity detail = detail(all, 2).get();
        assertEquals("取消订单", text(detail.getWindow().getDecorView(), R.id.order_operate1));
        assertEquals("取消成功", toastAfter(detail.findViewById(R.id.order_operate1)));
        assertTrue(detail.isFinishing());
        assertEquals("0", stubserver.Server.orderField(waiting, "order_status"));
        back(all, detail);
        ListView list = all.findViewById(R.id.order_list);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3 && item(list, 2).orderStatus == 0));
        assertEquals("已取消", text(list.getAdapter().getView(2, null, list), R.id.order_item_status));
        detail = detail(all, 1).get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_operate2).getVisibility());
        assertEquals("付款", text(detail.getWindow().getDecorView(), R.id.order_operate4));
        assertEquals("取消成功", toastAfter(detail.findViewById(R.id.order_operate3)));
        assertEquals("0", stubserver.Server.orderField(running, "order_status"));

        MainActivity superMain = TestSupport.login(SUPER, PWD);
        OrderActivity mine = mine(superMain, R.id.user_order_all);
        mine.findViewById(R.id.title_bar_radio2).performClick();
        assertEquals(Arrays.asList(grabbed, running), shown(mine, 2));
        detail = detail(mine, 0).get();
        assertEquals("取消订单", text(detail.getWindow().getDecorView(), R.id.order_operate1));
        assertEquals("取消成功", toastAfter(detail.findViewById(R.id.order_operate1)));
        assertEquals("0", stubserver.Server.orderField(grabbed, "order_status"));
    }

    @Test
    public void payingFailsUnpaidAndCompletesTheOrderWhenWeChatAnswersPaid() {
        int running = order(user, 2, "东门------火车站------乙");
        grab(running, superId);
        MainActivity main = TestSupport.login(USER, PWD);
        OrderActivity toPay = mine(main, R.id.user_order_pay_layer);
        assertEquals(Arrays.asList(running), shown(toPay, 1));
        ActivityController<OrderDetailActivity> controller = detail(toPay, 0);
        OrderDetailActivity detail = controller.get();
        View pay = detail.findViewById(R.id.order_operate4);

        pay.performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
        WXPayEntryActivity result = (WXPayEntryActivity) TestSupport.next(detail);
        TextView answer = result.findViewById(R.id.payment_result);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(result.getString(R.string.payment_result_failure), answer.getText().toString());
        assertTrue(TestSupport.idleUntil(result::isFinishing));
        controller.pause().stop().restart().start().resume();
        assertFalse(detail.isFinishing());
        assertEquals("2", stubserver.Server.orderField(running, "order_status"));
        assertEquals("0.0", stubserver.Server.userField(superId, "super_wallet"));

        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_OK);
        pay.performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
        WXPayEntryActivity paid = (WXPayEntryActivity) TestSupport.next(detail);
        TextView success = paid.findViewById(R.id.payment_result);
        assertTrue(TestSupport.idleUntil(() -> success.getVisibility() == View.VISIBLE));
        assertEquals(paid.getString(R.string.payment_result_success), success.getText().toString());
        assertEquals("4", stubserver.Server.orderField(running, "order_status"));
        assertEquals("5.0", stubserver.Server.userField(superId, "super_wallet"));
        assertEquals("1", stubserver.Server.userField(superId, "super_wallet_read"));
        assertEquals(Activity.RESULT_OK, MainApp.getContext().getResultCode());
        assertTrue(TestSupport.idleUntil(paid::isFinishing));
        controller.pause().stop().restart().start().resume();
        assertTrue(detail.isFinishing());
        back(toPay, detail);
        assertTrue(TestSupport.idleUntil(() -> ((ListView) toPay.findViewById(R.id.order_list)).getAdapter().getCount() == 0
                && toPay.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
    }
}
