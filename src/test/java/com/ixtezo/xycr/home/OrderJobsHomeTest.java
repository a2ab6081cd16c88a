package com.ixtezo.xycr.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.School;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.user.LoginActivity;
import com.ixtezo.xycr.user.OrderActivity;
import com.ixtezo.xycr.user.OrderDetailActivity;
import com.ixtezo.xycr.user.SchoolPicker;
import com.ixtezo.xycr.util.Des;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Order jobs of the home screen: home, making an order, the order pool and grabbing, chat orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsHomeTest {
    static final String USER = "13800000001", SUPER = "13900000001", PWD = "123456";

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.startServer();
        stubserver.Server.reset();
        TestSupport.orderJobsSchools();
        TestSupport.register(USER, PWD, "小明", false);
        TestSupport.register(SUPER, PWD, "超人甲", true);
    }

    static int id(String tel) {
        try {
            return ((JSONObject) TestSupport.orderJobsCall("login", "super_tel", Des.encryptDES(tel),
                    "super_pwd", Des.encryptDES(PWD))).getInt("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int order(int lazyId, int type, String desc) {
        return ((JSONObject) TestSupport.orderJobsCall("order", "order_money", "5", "type_id", type,
                "detail_desc", desc, "lazy_id", lazyId)).optInt("id");
    }

    static void grab(int orderId, int superId) {
        TestSupport.orderJobsCall("grab_order", "order_id", Des.encryptDES("" + orderId),
                "super_id", Des.encryptDES("" + superId));
    }

    static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    static String toastAfter(View view) {
        ShadowToast.reset();
        view.performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String pick(Activity from, String schoolName) {
        Intent request = shadowOf(from).peekNextStartedActivity();
        SchoolPicker picker = (SchoolPicker) TestSupport.next(from);
        ListView list = picker.findViewById(R.id.school_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((School) list.getAdapter().getItem(i)).schoolName.equals(schoolName)) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return ((TextView) from.findViewById(R.id.title_bar_school)).getText().toString();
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

    /** The ad indicators take the ids from advertisement_group + 1 on: the view with the id that is no indicator. */
    static View button(View view, int id) {
        if (view.getId() == id && !(view instanceof RadioButton)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Order item(ListView list, int position) {
        return (Order) list.getAdapter().getItem(position);
    }

    @Test
    public void homeRotatesTheAdsShowsTheSchoolAndOpensTheThreeOrderForms() {
        MainActivity main = TestSupport.login(USER, PWD);
        View home = home(main);
        ViewPager pager = home.findViewById(R.id.advertisement_pager);
        RadioGroup dots = home.findViewById(R.id.advertisement_group);
        // the replacement serves three ads
        assertTrue(TestSupport.idleUntil(() -> dots.getChildCount() == 3));
        assertEquals(3, pager.getAdapter().getCount());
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
        TextView school = home.findViewById(R.id.title_bar_school);
        assertEquals("北京大学", school.getText().toString());
        school.performClick();
        assertEquals("清华大学", pick(main, "清华大学"));
        assertEquals(2, UserData.getInstance().schoolId);

    }
}
