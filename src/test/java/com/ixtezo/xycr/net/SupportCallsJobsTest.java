/*
 * Runs, in one test, the HTTP calls that have no screen of their own, against the stub server. The
 * test makes an order for the first account, has the second account grab it and sends a chat
 * message over the socket. It then polls the message list until that message shows up, finishes
 * the order, and reads the order types, notices, help entries and introduction. Every request goes
 * through call(), which fails on a String answer, so each later cast assumes the matching HttpOut.
 * Process state is dropped before and after the test, and the stub server is started and reset
 * before it.
 */
package com.ixtezo.xycr.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.net.bean.Notice;
import com.ixtezo.xycr.net.bean.OrderMessage;
import com.ixtezo.xycr.net.support.AidResponseHttpIn;
import com.ixtezo.xycr.net.support.AidResponseHttpOut;
import com.ixtezo.xycr.net.support.FinishOrderHttpIn;
import com.ixtezo.xycr.net.support.FinishOrderHttpOut;
import com.ixtezo.xycr.net.support.GrabOrderHttpIn;
import com.ixtezo.xycr.net.support.IntroduceHttpIn;
import com.ixtezo.xycr.net.support.IntroduceHttpOut;
import com.ixtezo.xycr.net.support.MakeOrderHttpIn;
import com.ixtezo.xycr.net.support.MakeOrderHttpOut;
import com.ixtezo.xycr.net.support.MessageListHttpIn;
import com.ixtezo.xycr.net.support.MessageListHttpOut;
import com.ixtezo.xycr.net.support.NoticeHttpIn;
import com.ixtezo.xycr.net.support.NoticeHttpOut;
import com.ixtezo.xycr.net.support.OrderTypeHttpIn;
import com.ixtezo.xycr.net.support.OrderTypeHttpOut;
import com.ixtezo.xycr.util.Des;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class SupportCallsJobsTest {

    /**
     * Process singletons are dropped first, then the stub server is started and reset, so the test
     * begins with no user held over from an earlier one.
     */
    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.startServer();
        Server.reset();
    }

    /** Leaves no logged-in user or chat connection behind for the next test class. */
    @After
    public void tearDown() {
        TestSupport.freshProcess();
    }

    /**
     * Waits for the server's answer. A String answer fails the test, with the string itself as the
     * failure message; anything else is returned for the caller to cast to the HttpOut it expects.
     */
    private static Object call(HttpIn<?> in) {
        Object answer = TestSupport.callServerAndWait(in);
        assertFalse(String.valueOf(answer), answer instanceof String);
        return answer;
    }

    /**
     * Ids sent as order_id or super_id go as the decimal text of the id passed through
     * Des.encryptDES, while make's type_id and lazy_id below go as plain ints.
     */
    private static String enc(int id) {
        return Des.encryptDES(String.valueOf(id));
    }

    @Test
    public void callsWithNoScreenAreAnsweredAndReadByTheirHttpOut() throws Exception {
        // Each register call leaves its account in UserData, so each id is read straight after its
        // call; the second account, registered with true, is the one the app holds afterwards.
        TestSupport.register("13800000001", "secret1", "懒人甲", false);
        int lazy = UserData.getInstance().id;
        TestSupport.register("13900000002", "secret1", "超人乙", true);
        int sup = UserData.getInstance().id;
        MakeOrderHttpIn make = new MakeOrderHttpIn();
        make.addData("order_money", 8, true);
        make.addData("type_id", 1, true);
        make.addData("detail_desc", "取快递", true);
        make.addData("lazy_id", lazy, true);
        // The new order's id comes from the MakeOrderHttpOut; the grab's answer is only checked
        // for not being a String.
        int order = ((MakeOrderHttpOut) call(make)).order.id;
        GrabOrderHttpIn grab = new GrabOrderHttpIn();
        grab.addData("order_id", enc(order), true);
        grab.addData("super_id", enc(sup), true);
        call(grab);

        // the super (the registered user the app holds now) writes about the order over the chat socket
        MainApp.getContext().bindMainService();
        // srcId, dstId and orderId name sender, receiver and order. The message goes through
        // SockClient rather than HTTP, so the test cannot wait on it directly and polls below.
        Msg msg = new Msg();
        msg.srcId = sup;
        msg.dstId = lazy;
        msg.orderId = order;
        msg.type = Msg.TYPE_TEXT;
        msg.content = "到楼下了";
        SockClient.getInstance().send(msg);
        MessageListHttpOut messages = null;
        // Polls at most 50 times, 100 ms apart (about 5 seconds), and stops at the first non-empty
        // list. If none arrives, messages holds the last empty answer and the size check fails.
        for (int i = 0; i < 50 && (messages == null || messages.dataList.isEmpty()); i++) {
            Thread.sleep(100);
            MessageListHttpIn in = new MessageListHttpIn();
            in.addData("order_id", enc(order), true);
            messages = (MessageListHttpOut) call(in);
        }
        assertEquals(1, messages.dataList.size());
        OrderMessage said = messages.dataList.get(0);
        assertEquals(order, said.orderId);
        // In the returned OrderMessage the sender shows up as layerId and the receiver as superId:
        // sup was srcId and lazy was dstId.
        assertEquals(sup, said.layerId);
        assertEquals(lazy, said.superId);
        assertEquals(Msg.TYPE_TEXT, said.type);
        // The time must read as four-digit year, then two-digit month, day, hour, minute and
        // second, like the notice time checked further down.
        assertTrue(said.time, said.time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        FinishOrderHttpIn finish = new FinishOrderHttpIn();
        finish.addData("order_id", enc(order), true);
        finish.addData("super_id", enc(sup), true);
        assertTrue(call(finish) instanceof FinishOrderHttpOut);
        // The stub server's stored order_status for this order is read back as text and must be
        // "3" once the finish call has succeeded.
        assertEquals("3", Server.orderField(order, "order_status"));

        // The remaining calls take no parameters and are checked against the fixed data the stub
        // server returns.
        OrderTypeHttpOut types = (OrderTypeHttpOut) call(new OrderTypeHttpIn());
        assertEquals(3, types.dataList.size());
        assertEquals(2, types.dataList.get(1).id);
        assertEquals("顺风车", types.dataList.get(1).typeName);

        NoticeHttpOut notices = (NoticeHttpOut) call(new NoticeHttpIn());
        assertEquals(2, notices.dataList.size());
        Notice first = notices.dataList.get(0);
        assertEquals("欢迎使用", first.title);
        assertEquals("2015-06-01 09:00:00", first.time);
        assertTrue(first.content.startsWith("校园超人上线了"));

        AidResponseHttpOut help = (AidResponseHttpOut) call(new AidResponseHttpIn());
        assertEquals(3, help.dataList.size());
        assertTrue(help.dataList.get(0).describe.startsWith("如何下单"));

        IntroduceHttpOut introduce = (IntroduceHttpOut) call(new IntroduceHttpIn());
        assertEquals("功能介绍", introduce.introduce.title);
        assertTrue(introduce.introduce.describe.startsWith("懒人发布"));
    }
}
