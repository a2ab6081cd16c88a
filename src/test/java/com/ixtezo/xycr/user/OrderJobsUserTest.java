/*
 * Robolectric tests for the user's order screens, run against a stub server. Each test starts a
 * fresh process and server, registers an ordinary user and a super user, and seeds orders through
 * helpers shared with the home tests. It then logs in, opens an order list with mine, and taps
 * into detail screens. Detail screens are built from the intent the list started, and back feeds
 * their result to the list so it reloads. Payment goes through WXPayEntryActivity, whose answer is
 * set on WXAPIFactory and restored in tearDown.
 */
package com.ixtezo.xycr.user;

import static com.ixtezo.xycr.home.OrderJobsHomeTest.PWD;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.SUPER;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.USER;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.enc;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.grab;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.id;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.mine;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.order;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.shown;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.text;
import static com.ixtezo.xycr.home.OrderJobsHomeTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Server.orderField;
import static stubserver.Server.userField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixtezo.xycr.MainActivity;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.net.support.PayCheckHttpIn;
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

import java.util.Arrays;

/** Order jobs of the user screens: my orders, and the order detail with cancel and pay. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsUserTest {
    /**
     * Server ids of the two accounts, looked up after registration; user places the orders and
     * superId grabs them.
     */
    private int user, superId;

    @Before
    public void setUp() {
        // The order matters: the server is started and reset before schools and accounts are
        // added, and the id lookups need those accounts.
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
        // Restores the cancel answer so an ERR_OK set by one test does not carry over; the third
        // test's first payment expects failure without setting an answer.
        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        TestSupport.freshProcess();
    }

    /**
     * The first click must open the type popup, because the entry is looked up in the latest popup
     * window.
     */
    private static void filter(Activity screen, int entry) {
        screen.findViewById(R.id.order_type_check).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /**
     * Renders the row at position through the adapter with no recycled view and reads its status
     * label.
     */
    private static String status(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.order_list);
        return text(list.getAdapter().getView(position, null, list), R.id.order_item_status);
    }

    /** Taps a row of a list screen and starts the detail it asks for. */
    private static ActivityController<OrderDetailActivity> detail(Activity screen, int position) {
        ((ListView) screen.findViewById(R.id.order_list)).performItemClick(null, position, position);
        // getNextStartedActivity consumes the intent the tap started, so each tap yields its own
        // detail; setup runs the detail through create, start and resume.
        return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    private static void back(Activity screen, Activity detail) {
        // The request intent targets OrderDetailActivity to match the one the list started, so the
        // list receives the detail's result code and intent and reloads.
        Intent request = new Intent(screen, OrderDetailActivity.class);
        shadowOf(screen).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** Pays from the detail, waits until the payment result screen shows, and until it closes. */
    private static String pay(ActivityController<OrderDetailActivity> detail) {
        // operate4 is the pay button. Polling continues until the detail starts its next activity,
        // which must be the payment result screen.
        detail.get().findViewById(R.id.order_operate4).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(detail.get()).peekNextStartedActivity() != null));
        Activity result = TestSupport.next(detail.get());
        assertTrue(result instanceof WXPayEntryActivity);
        assertTrue(TestSupport.idleUntil(() -> result.findViewById(R.id.payment_result).getVisibility() == View.VISIBLE));
        // The result text is read before the screen finishes.
        String shown = text(result, R.id.payment_result);
        assertTrue(TestSupport.idleUntil(result::isFinishing));
        // Cycling the detail back to resumed mimics returning from the payment screen, where the
        // detail may react to the outcome, for example by finishing after success.
        detail.pause().stop().restart().start().resume();
        return shown;
    }

    @Test
    public void myOrdersShowTheRightOrdersByStatusTypeAndRole() {
        // The middle argument picks the order type; the hitchhike filter below keeps only those
        // made with 2 (running, done).
        int waiting = order(user, 1, "甲"), running = order(user, 2, "东门------火车站------乙");
        int paid = order(user, 3, "丙"), cancelled = order(user, 1, "丁"), done = order(user, 2, "戊");
        int own = order(superId, 3, "超人的单");
        // Every order except waiting is grabbed by the super user, so his grabbed list holds four.
        for (int o : new int[] {running, paid, cancelled, done}) {
            grab(o, superId);
        }
        TestSupport.orderJobsCall("pay_order", "order_id", enc(paid), "super_id", enc(user));
        // The server is told to answer paid before validation, so the paid order ends in the
        // history list.
        stubserver.Server.answerPaid(true);
        TestSupport.orderJobsCall("app_pay_validate", "order_id", enc(paid));
        TestSupport.orderJobsCall("cancel_order", "order_id", enc(cancelled), "super_id", enc(user));
        TestSupport.orderJobsCall("finish_order", "order_id", enc(done), "super_id", enc(superId));

        MainActivity main = TestSupport.login(USER, PWD);
        Activity all = mine(main, R.id.user_order_all);
        assertEquals("所有订单", text(all, R.id.title_bar_title));
        // Lists run newest first, the reverse of creation order.
        assertEquals(Arrays.asList(done, cancelled, paid, running, waiting), shown(all, 5));
        filter(all, R.id.window_order_hitchhike);
        assertEquals("顺风车", text(all, R.id.order_type_check));
        assertEquals(Arrays.asList(done, running), shown(all, 2));
        filter(all, R.id.window_order_all);
        // Switching back to all must show the five orders again.
        shown(all, 5);
        assertEquals(Arrays.asList(paid), shown(mine(main, R.id.user_order_history), 1));
        assertEquals(Arrays.asList(cancelled), shown(mine(main, R.id.user_order_cancel), 1));
        Activity toPay = mine(main, R.id.user_order_pay_layer);
        assertEquals("待付款订单", text(toPay, R.id.title_bar_title));
        // Both the running order and the finished one still await payment.
        assertEquals(Arrays.asList(done, running), shown(toPay, 2));
        assertEquals("待付款", status(toPay, 0));
        // Row 1 is running, whose route ends in 火车站; the detail shows that last segment as the
        // destination.
        assertEquals("火车站", text(detail(toPay, 1).get(), R.id.order_to));

        MainActivity superMain = TestSupport.login(SUPER, PWD);
        Activity made = mine(superMain, R.id.user_order_all);
        assertEquals(Arrays.asList(own), shown(made, 1));
        // The second radio switches from orders the super made to those he grabbed.
        made.findViewById(R.id.title_bar_radio2).performClick();
        assertEquals(Arrays.asList(done, cancelled, paid, running), shown(made, 4));
        Activity collect = mine(superMain, R.id.user_order_pay_super);
        assertEquals("待收款订单", text(collect, R.id.title_bar_title));
        assertEquals(Arrays.asList(done, running), shown(collect, 2));
        assertEquals("待收款", status(collect, 0));
    }

    @Test
    public void theUserCancelsAWaitingOrAGrabbedOrderAndTheSuperOneHeGrabbed() {
        int waiting = order(user, 1, "甲"), running = order(user, 2, "乙"), grabbed = order(user, 3, "丙");
        grab(running, superId);
        grab(grabbed, superId);
        MainActivity main = TestSupport.login(USER, PWD);
        Activity all = mine(main, R.id.user_order_all);
        assertEquals(Arrays.asList(grabbed, running, waiting), shown(all, 3));
        // Row 2 is the oldest, the waiting order, whose detail offers cancel at operate1.
        Activity detail = detail(all, 2).get();
        assertEquals("取消订单", text(detail, R.id.order_operate1));
        assertEquals("取消成功", toastAfter(detail.findViewById(R.id.order_operate1)));
        assertEquals("0", orderField(waiting, "order_status"));
        back(all, detail);
        // Waits for the reload after the result; the cancelled order stays listed, now marked
        // cancelled.
        assertTrue(TestSupport.idleUntil(() -> ((ListView) all.findViewById(R.id.order_list)).getCount() == 3 && "已取消".equals(status(all, 2))));
        // A grabbed order's detail offers pay at operate4 and cancel at operate3.
        detail = detail(all, 1).get();
        assertEquals("付款", text(detail, R.id.order_operate4));
        assertEquals("取消成功", toastAfter(detail.findViewById(R.id.order_operate3)));
        assertEquals("0", orderField(running, "order_status"));

        MainActivity superMain = TestSupport.login(SUPER, PWD);
        Activity made = mine(superMain, R.id.user_order_all);
        // The grabber may cancel an order he grabbed, from his grabbed list.
        made.findViewById(R.id.title_bar_radio2).performClick();
        assertEquals(Arrays.asList(grabbed, running), shown(made, 2));
        detail = detail(made, 0).get();
        assertEquals("取消订单", text(detail, R.id.order_operate1));
        assertEquals("取消成功", toastAfter(detail.findViewById(R.id.order_operate1)));
        assertEquals("0", orderField(grabbed, "order_status"));
    }

    @Test
    public void payingFailsUnpaidAndCompletesTheOrderWhenWeChatAnswersPaid() {
        int running = order(user, 2, "乙");
        grab(running, superId);
        MainActivity main = TestSupport.login(USER, PWD);
        Activity toPay = mine(main, R.id.user_order_pay_layer);
        assertEquals(Arrays.asList(running), shown(toPay, 1));
        ActivityController<OrderDetailActivity> detail = detail(toPay, 0);

        // With the default cancel answer the payment fails, the detail stays open, the server
        // reports the order unpaid, its status stays 2 and the super's wallet stays empty.
        assertEquals(main.getString(R.string.payment_result_failure), pay(detail));
        assertFalse(detail.get().isFinishing());
        PayCheckHttpIn check = new PayCheckHttpIn();
        check.addData("order_id", enc(running), true);
        assertEquals("订单未支付", TestSupport.callServerAndWait(check));
        assertEquals("2", orderField(running, "order_status"));
        assertEquals("0.0", userField(superId, "super_wallet"));

        // With WeChat answering OK and the server answering paid, the order reaches status 4, the
        // super is credited 5.0 with the read flag set to 1, and the detail finishes.
        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_OK);
        stubserver.Server.answerPaid(true);
        assertEquals(main.getString(R.string.payment_result_success), pay(detail));
        assertEquals("4", orderField(running, "order_status"));
        assertEquals("5.0", userField(superId, "super_wallet"));
        assertEquals("1", userField(superId, "super_wallet_read"));
        assertTrue(detail.get().isFinishing());
        back(toPay, detail.get());
        // After the result reaches the list, it reloads until the empty view shows.
        assertTrue(TestSupport.idleUntil(() -> toPay.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        shown(toPay, 0);
        Activity history = mine(main, R.id.user_order_history);
        assertEquals(Arrays.asList(running), shown(history, 1));
        ActivityController<OrderDetailActivity> later = detail(history, 0);
        // Unlike the detail in pay, a detail opened for an already completed order does not finish
        // when it is resumed again.
        later.pause().stop().restart().start().resume();
        assertFalse(later.get().isFinishing());
    }
}
