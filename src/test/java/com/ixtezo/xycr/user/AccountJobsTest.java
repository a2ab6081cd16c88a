/*
 * Drives the account screens end to end under Robolectric against the stub server: first start
 * with the school fetch, login, both registration screens, forgotten password and logout. The
 * tests click real views and read toasts through ShadowToast. They follow each started intent with
 * started() and hand results back with back(), because separately built activities do not pass
 * results to each other. Every activity launched through launch() is kept in built and destroyed
 * in tearDown. Server-side effects are read through Server helpers and through the map the stub
 * server publishes as the system property stubserver.state, whose conns and files entries hold
 * chat connections and uploaded files. restart() stands for a new process between starts.
 */
package com.ixtezo.xycr.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtezo.xycr.MainActivity;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.School;
import com.ixtezo.xycr.db.dao.SchoolDao;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.util.SystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** The account jobs: first start, login, registration (user, super), forgotten password, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * Filled by launch(); started() and openPicker reach launch too, so every screen a test opens
     * ends up here.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    /**
     * The app is created before @Before and sends get_school then (UserData.init false): the server
     * must be up and the singletons of the test before dropped by then.
     */
    @BeforeClass
    public static void serverFirst() {
        TestSupport.freshProcess();
        TestSupport.startServer();
    }

    /**
     * Repeats the fresh process and server start before every test and reports external storage as
     * mounted for all of them.
     */
    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.startServer();
        Server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The controllers are destroyed before freshProcess drops the singletons.
        for (ActivityController<?> c : built) {
            c.destroy(); // stops the code countdown timers
        }
        TestSupport.freshProcess();
    }

    @Test
    public void firstStartFetchesSchoolsAndPickerListsThemByPinyin() {
        // With no user stored, MainActivity forwards to LoginActivity, which TestSupport.next
        // returns. The school fetch at start fills SchoolDao with six schools and sets init both
        // in UserData and in the preferences.
        LoginActivity login = (LoginActivity) TestSupport.next(TestSupport.launch(MainActivity.class));
        assertTrue(TestSupport.idleUntil(() -> UserData.getInstance().init));
        assertEquals(6, SchoolDao.getInstance().getData().size());
        assertTrue(prefs().getBoolean("init", false));

        login.findViewById(R.id.user_register_lazy).performClick();
        RegisterLazyActivity register = started(login, RegisterLazyActivity.class);
        SchoolPicker picker = openPicker(register);
        ListView list = picker.findViewById(R.id.school_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Each adapter row is flattened by texts() into its texts joined by spaces, so a row reads
        // as its letter then its name; the expected list is in letter order.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        assertEquals(Arrays.asList("B 北京大学", "F 复旦大学", "N 南京大学", "T 清华大学", "W 武汉大学",
                "Z 浙江大学"), rows);
        // Row 3 is the T row. The picker returns that school's id, 2, as the SCHOOL_ID extra, and
        // back() hands it to the register screen, which then shows the school's name.
        list.performItemClick(adapter.getView(3, null, list), 3, adapter.getItemId(3));
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("SCHOOL_ID", 0));
        back(register, picker);
        assertEquals("清华大学", ((TextView) register.findViewById(R.id.register_school)).getText().toString());
    }

    @Test
    public void loginOpensMainConnectsChatAndIsKeptForTheNextStart() throws Exception {
        // For each user, a wrong password gets the error toast first. Then the right one finishes
        // login and opens MainActivity, and the id must agree with the prefs and with the server's
        // stored tel.
        String[][] users = {{"13800000001", "secret1", "Ann"}, {"13900000002", "secret2", "Bob"}};
        TestSupport.register(users[0][0], users[0][1], users[0][2], false);
        TestSupport.register(users[1][0], users[1][1], users[1][2], true);
        for (String[] u : users) {
            UserData.logout(); // the user before logged out
            restart();
            LoginActivity login = (LoginActivity) TestSupport.next(TestSupport.launch(MainActivity.class));
            type(login, R.id.login_tel, u[0]);
            type(login, R.id.login_password, "wrong1");
            clickForToast(login, R.id.login, "手机号或密码错误");
            type(login, R.id.login_password, u[1]);
            login.findViewById(R.id.login).performClick();
            assertTrue(TestSupport.idleUntil(login::isFinishing));
            MainActivity main = started(login, MainActivity.class);
            int id = UserData.getInstance().id;
            assertTrue(UserData.isEnable());
            assertEquals(u[0], Server.userField(id, "super_tel"));
            assertEquals(id, prefs().getInt("user_id", 0));
            assertTrue(prefs().getBoolean("user_enable", false));
            assertEquals(u[2], ((TextView) main.findViewById(R.id.user_name)).getText().toString());
            assertTrue(TestSupport.idleUntil(() -> chat(id) != null));

            // The first connection is kept so that, after the restart, a new and different entry
            // must appear. Because the login was kept, MainActivity stays open and starts no other
            // screen.
            Object first = chat(id);
            restart();
            MainActivity again = TestSupport.launch(MainActivity.class);
            assertFalse(again.isFinishing());
            assertNull(shadowOf(again).getNextStartedActivity());
            assertEquals(u[2], ((TextView) again.findViewById(R.id.user_name)).getText().toString());
            assertTrue(TestSupport.idleUntil(() -> chat(id) != null && chat(id) != first));
        }
    }

    @Test
    public void loginFormChecks() {
        // Each case fails a check on the screen, so no screen is started. The tel is one digit
        // short at 10, and the passwords tried are 5 and 17 characters, just outside 6 to 16.
        LoginActivity login = TestSupport.launch(LoginActivity.class);
        String[][] cases = {{"", "secret1", "手机号为空"}, {"1380000000", "secret1", "手机号格式错误"},
                {"13800000001", "", "密码为空"}, {"13800000001", "12345", "密码长度不少于6位"},
                {"13800000001", "12345678901234567", "密码长度不大于16位"}};
        for (String[] c : cases) {
            type(login, R.id.login_tel, c[0]);
            type(login, R.id.login_password, c[1]);
            clickForToast(login, R.id.login, c[2]);
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerAsUserLogsTheNewUserIn() throws Exception {
        // For each user, the test fills the form and sends a code, picks school 3, uploads a
        // portrait and submits a wrong code before the real one. The server record must then hold
        // the tel, status "2", the uploaded file name and school "3".
        String[][] users = {{"13700000011", "Cat"}, {"13700000012", "Dan"}};
        for (String[] u : users) {
            UserData.logout();
            restart();
            LoginActivity login = (LoginActivity) TestSupport.next(TestSupport.launch(MainActivity.class));
            login.findViewById(R.id.user_register_lazy).performClick();
            RegisterLazyActivity register = started(login, RegisterLazyActivity.class);
            fillAndSendCode(register, u[0], "pass123", R.id.register_nickname, u[1]);
            pickSchool(register, 3);
            String portrait = upload(register, R.id.register_portrait);
            ((CheckBox) register.findViewById(R.id.register_protocol)).setChecked(true);
            wrongCodeRefused(register, R.id.register_code, u[0], R.id.register);
            register.findViewById(R.id.register).performClick();
            assertTrue(TestSupport.idleUntil(register::isFinishing));
            // The register screen's result goes back to login, which then starts MainActivity with
            // the new user logged in.
            back(login, register);
            MainActivity main = started(login, MainActivity.class);
            int id = UserData.getInstance().id;
            assertEquals(u[0], Server.userField(id, "super_tel"));
            assertEquals("2", Server.userField(id, "super_status"));
            assertEquals(portrait, Server.userField(id, "super_pic"));
            assertEquals("3", Server.userField(id, "super_school_id"));
            assertEquals(u[1], ((TextView) main.findViewById(R.id.user_name)).getText().toString());
            assertTrue(TestSupport.idleUntil(() -> chat(id) != null));
        }
    }

    @Test
    public void registerAsSuperWithCardPictures() throws Exception {
        // The super screen is reached from the lazy registration screen through register_upgrade.
        // Missing pictures are reported in this order: id card, school card, portrait, and each
        // upload clears one of these toasts.
        LoginActivity login = (LoginActivity) TestSupport.next(TestSupport.launch(MainActivity.class));
        login.findViewById(R.id.user_register_lazy).performClick();
        RegisterLazyActivity lazy = started(login, RegisterLazyActivity.class);
        lazy.findViewById(R.id.register_upgrade).performClick();
        RegisterSuperActivity register = started(lazy, RegisterSuperActivity.class);
        fillAndSendCode(register, "13600000021", "pass456", R.id.register_name, "Eve");
        pickSchool(register, 1);
        ((CheckBox) register.findViewById(R.id.register_protocol)).setChecked(true);
        clickForToast(register, R.id.register, "请上传身份证正面照");
        register.findViewById(R.id.register_identify_card).performClick(); // camera, then backed out of
        // Item 1 of the picture dialog starts the capture intent, which is answered with
        // RESULT_CANCELED and no data before the real upload that follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        String idCard = upload(register, R.id.register_identify_card);
        clickForToast(register, R.id.register, "请上传学生卡正面照");
        String schoolCard = upload(register, R.id.register_school_card);
        clickForToast(register, R.id.register, "请上传头像");
        String portrait = upload(register, R.id.register_portrait);
        register.findViewById(R.id.register).performClick();
        assertTrue(TestSupport.idleUntil(register::isFinishing));
        // Once the super screen's result is delivered, the lazy screen finishes too, and its own
        // result then goes to login.
        back(lazy, register);
        assertTrue(lazy.isFinishing());
        back(login, lazy);
        MainActivity main = started(login, MainActivity.class);
        int id = UserData.getInstance().id;
        assertTrue(UserData.getInstance().isSuper);
        assertEquals("1", Server.userField(id, "super_status"));
        assertEquals(idCard, Server.userField(id, "super_id_pic"));
        assertEquals(schoolCard, Server.userField(id, "super_school_pic"));
        assertEquals(portrait, Server.userField(id, "super_pic"));
        // The 300 by 400 photo written in upload() comes back from the server as a 200 by 200
        // image after the crop screen.
        Bitmap face = served(portrait);
        assertEquals(200, face.getWidth());
        assertEquals(200, face.getHeight());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_order_super).getVisibility());
        assertTrue(TestSupport.idleUntil(() -> chat(id) != null));
    }

    @Test
    public void registerFormChecks() throws Exception {
        // An account with this tel exists first, so the send button gets the already-registered
        // toast and stays enabled.
        TestSupport.register("13500000031", "secret1", "Old", false);
        RegisterLazyActivity r = launch(RegisterLazyActivity.class);
        clickForToast(r, R.id.register_send, "请输入手机号");
        type(r, R.id.register_tel, "23500000031");
        clickForToast(r, R.id.register_send, "手机号格式错误");
        type(r, R.id.register_tel, "13500000031");
        clickForToast(r, R.id.register_send, "该手机号已注册");
        assertTrue(r.findViewById(R.id.register_send).isEnabled());

        // Each row fills tel, password, nickname and code and expects the first check that fails.
        // The passwords tried are 5 and 17 characters, the long nickname has 16 characters against
        // a limit of 15, and the last row fails only for want of a school.
        String[][] cases = {{"", "pass123", "Fay", "1", "手机号为空"}, {"123", "pass123", "Fay", "1", "手机号格式错误"},
                {"13500000032", "", "Fay", "1", "密码为空"}, {"13500000032", "pass1", "Fay", "1", "密码长度不少于6位"},
                {"13500000032", "pass1234567890123", "Fay", "1", "密码长度不大于16位"},
                {"13500000032", "pass123", "", "1", "昵称为空"}, {"13500000032", "pass123", "Fay456789012345X", "1", "昵称不得超过15位"},
                {"13500000032", "pass123", "Fay", "", "验证码为空"}, {"13500000032", "pass123", "Fay", "1", "请选择所在学校"}};
        for (String[] c : cases) {
            type(r, R.id.register_tel, c[0]);
            type(r, R.id.register_password, c[1]);
            type(r, R.id.register_nickname, c[2]);
            type(r, R.id.register_code, c[3]);
            clickForToast(r, R.id.register, c[4]);
        }
        // After a school and a portrait, only the protocol box is left. With it checked, the typed
        // code "1" is refused, because no code was sent for 13500000032.
        pickSchool(r, 2);
        clickForToast(r, R.id.register, "请上传头像");
        upload(r, R.id.register_portrait);
        clickForToast(r, R.id.register, "请阅读相关用户协议");
        ((CheckBox) r.findViewById(R.id.register_protocol)).setChecked(true);
        clickForToast(r, R.id.register, "验证码错误"); // none sent
        // A code whose send time the app reads as too old is refused as expired, and the screen
        // stays open.
        type(r, R.id.register_code, sendStaleCode(r, R.id.register_send, "13500000032"));
        clickForToast(r, R.id.register, "验证码已过期");
        assertFalse(r.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        // Each user registers, replaces the password on the forget screen, then has the old
        // password refused and logs in with the new one. restart ends each pass so the next user
        // starts from a fresh process.
        String[][] users = {{"13400000041", "oldpass1", "newpass1"}, {"13400000042", "oldpass2", "newpass2"}};
        for (String[] u : users) {
            TestSupport.register(u[0], u[1], "Gus", false);
            LoginActivity login = TestSupport.launch(LoginActivity.class);
            login.findViewById(R.id.user_forget_password).performClick();
            ForgetPasswordActivity forget = started(login, ForgetPasswordActivity.class);
            type(forget, R.id.forget_tel, u[0]);
            clickForToast(forget, R.id.forget_send, "验证码已经发送");
            // The code typed is the one the stub server recorded for this tel.
            type(forget, R.id.forget_code, Server.lastCode(u[0]));
            type(forget, R.id.forget_password_new, u[2]);
            type(forget, R.id.forget_password_again, u[2]);
            wrongCodeRefused(forget, R.id.forget_code, u[0], R.id.forget_submit);
            clickForToast(forget, R.id.forget_submit, "修改成功");
            assertTrue(forget.isFinishing());

            type(login, R.id.login_tel, u[0]);
            type(login, R.id.login_password, u[1]);
            clickForToast(login, R.id.login, "手机号或密码错误");
            type(login, R.id.login_password, u[2]);
            login.findViewById(R.id.login).performClick();
            assertTrue(TestSupport.idleUntil(login::isFinishing));
            assertEquals(u[0], UserData.getInstance().tel);
            restart();
        }
    }

    @Test
    public void forgetPasswordFormChecks() throws Exception {
        // The tel 13300000059 is well formed but not registered. The rows cover empty fields, 5-
        // and 17-character passwords, a repeat that differs by one letter, and a final row that
        // passes every field but carries a code that was never sent.
        TestSupport.register("13300000051", "secret1", "Hal", false);
        ForgetPasswordActivity f = launch(ForgetPasswordActivity.class);
        type(f, R.id.forget_tel, "");
        clickForToast(f, R.id.forget_send, "请输入手机号");
        type(f, R.id.forget_tel, "1330000005");
        clickForToast(f, R.id.forget_send, "手机号格式错误");
        type(f, R.id.forget_tel, "13300000059");
        clickForToast(f, R.id.forget_send, "该手机号未注册");
        String[][] cases = {{"", "1", "newpass", "newpass", "手机号为空"}, {"12", "1", "newpass", "newpass", "手机号格式错误"},
                {"13300000051", "", "newpass", "newpass", "验证码为空"}, {"13300000051", "1", "", "newpass", "密码为空"},
                {"13300000051", "1", "new12", "new12", "密码长度不少于6位"},
                {"13300000051", "1", "newpass1234567890", "newpass1234567890", "密码长度不大于16位"},
                {"13300000051", "1", "newpass", "", "请再此输入密码"}, {"13300000051", "1", "newpass", "newpasz", "密码不一致"},
                {"13300000051", "1", "newpass", "newpass", "验证码错误"}};
        for (String[] c : cases) {
            type(f, R.id.forget_tel, c[0]);
            type(f, R.id.forget_code, c[1]);
            type(f, R.id.forget_password_new, c[2]);
            type(f, R.id.forget_password_again, c[3]);
            clickForToast(f, R.id.forget_submit, c[4]);
        }
        type(f, R.id.forget_code, sendStaleCode(f, R.id.forget_send, "13300000051"));
        clickForToast(f, R.id.forget_submit, "验证码已过期");
        assertFalse(f.isFinishing());
    }

    @Test
    public void logoutClosesChatAndTheNextStartShowsLogin() throws Exception {
        TestSupport.register("13200000061", "secret1", "Ivy", false);
        TestSupport.register("13200000062", "secret2", "Jon", true);
        MainActivity main = TestSupport.login("13200000061", "secret1");
        // Two passes: the first logs out the first user and then logs in the second, and the null
        // entry ends the loop after the second user has been checked.
        for (String[] next : new String[][] {{"13200000062", "secret2"}, null}) {
            int id = UserData.getInstance().id;
            assertTrue(TestSupport.idleUntil(() -> chat(id) != null));
            main.findViewById(R.id.main_tab_user).performClick();
            main.findViewById(R.id.user_logout).performClick();
            assertTrue(main.isFinishing());
            assertFalse(UserData.isEnable());
            assertFalse(prefs().getBoolean("user_enable", true));
            started(main, LoginActivity.class);
            // After logout the user's entry in the stub server's conns map must disappear.
            assertTrue(TestSupport.idleUntil(() -> chat(id) == null));

            restart();
            MainActivity start = TestSupport.launch(MainActivity.class);
            assertTrue(start.isFinishing());
            LoginActivity login = started(start, LoginActivity.class);
            // The next start goes to login with the tel of the user who just logged out already
            // filled in.
            String tel = ((EditText) login.findViewById(R.id.login_tel)).getText().toString();
            assertEquals(Server.userField(id, "super_tel"), tel);
            if (next != null) {
                main = TestSupport.login(next[0], next[1]);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static SharedPreferences prefs() {
        // The preferences file where the app keeps init, user_id and user_enable, which the tests
        // read back.
        return MainApp.getContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
    }

    /** A new process: the singletons are dropped and the new MainApp has no chat bound yet. */
    private static void restart() throws Exception {
        // The private bound flag is cleared by reflection on the current MainApp, so it behaves
        // like a new one that has not bound the chat service yet.
        TestSupport.freshProcess();
        Field bound = MainApp.class.getDeclaredField("bound");
        bound.setAccessible(true);
        bound.setBoolean(MainApp.getContext(), false);
    }

    /** The replacement's chat connection of a user (the login packet it saw), or null. */
    @SuppressWarnings("unchecked")
    private static Object chat(int userId) {
        // Reads the state map the stub server keeps in the system properties; its conns entry maps
        // user id to connection, so null means that user has no open chat.
        Map<String, Object> st = (Map<String, Object>) System.getProperties().get("stubserver.state");
        return ((Map<Integer, Object>) st.get("conns")).get(userId);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Toasts are cleared first, so an older toast with the same text cannot pass. The result of
     * idleUntil is ignored, so a toast that never shows fails on the equality check against null.
     */
    private static void clickForToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the next intent the source screen started, checks its target class and builds that
     * screen from the same intent, so its extras reach the new screen.
     */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    private <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(MainApp.getContext(), type));
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tearDown can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    /** Hands a finished screen's result to the screen that started it for one. */
    private static void back(Activity to, Activity from) {
        // from's own launching intent is passed as the request, so the result code and data that
        // from set reach the matching request in to.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private SchoolPicker openPicker(Activity register) {
        register.findViewById(R.id.register_school).performClick();
        return started(register, SchoolPicker.class);
    }

    private void pickSchool(Activity register, int schoolId) {
        // Waits for the school list fetched at start before opening the picker. It clicks the row
        // whose School id matches, with a null view and an id equal to the position, then hands
        // the picker's result back.
        TestSupport.idleUntil(() -> UserData.getInstance().init);
        SchoolPicker picker = openPicker(register);
        ListView list = picker.findViewById(R.id.school_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((School) adapter.getItem(i)).id == schoolId) {
                list.performItemClick(null, i, i);
            }
        }
        back(register, picker);
    }

    /** The server, not the screen, tells a wrong code: the texted code is typed again after. */
    private static void wrongCodeRefused(Activity a, int codeId, String tel, int submitId) {
        // The wrong code is "111111" when the real one is "000000" and "000000" otherwise, so it
        // never matches; the real code is typed back afterwards.
        String code = Server.lastCode(tel);
        type(a, codeId, code.equals("000000") ? "111111" : "000000");
        clickForToast(a, submitId, "验证码错误");
        type(a, codeId, code);
    }

    /**
     * After the send toast, the button must show a countdown of digits followed by the resend text
     * and must be disabled; the code typed is the one the server recorded.
     */
    private static void fillAndSendCode(Activity r, String tel, String pwd, int nameId, String name) {
        type(r, R.id.register_tel, tel);
        clickForToast(r, R.id.register_send, "验证码已经发送");
        TextView send = r.findViewById(R.id.register_send);
        assertTrue(TestSupport.idleUntil(() -> send.getText().toString().matches("\\d+秒后重发")));
        assertFalse(send.isEnabled());
        type(r, R.id.register_code, Server.lastCode(tel));
        type(r, R.id.register_password, pwd);
        type(r, nameId, name);
    }

    /** Camera (a real photo at the app's temp file) → CropImageActivity → upload; the stored name. */
    private String upload(Activity screen, int viewId) throws Exception {
        // The server's stored file names are taken before and after the upload, and exactly one
        // new name must appear; that name is returned.
        Set<String> before = files();
        screen.findViewById(viewId).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(SystemUtil.getInstance().getTempFile(), out.getPath());
        // A 300 by 400 blue JPEG is written to the EXTRA_OUTPUT path, which must be the app's temp
        // file, before the capture is answered with RESULT_OK.
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        CropImageActivity crop = started(screen, CropImageActivity.class);
        crop.findViewById(R.id.confirm).performClick();
        back(screen, crop);
        // Toasts are cleared after the crop result, so only an upload-success toast shown from
        // here on counts.
        ShadowToast.reset();
        assertTrue(TestSupport.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        Set<String> added = files();
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.iterator().next();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> files() {
        Map<String, Object> st = (Map<String, Object>) System.getProperties().get("stubserver.state");
        // Returns a copy of the key set, so removing the earlier names in upload() leaves the
        // server's map untouched.
        return new HashSet<>(((Map<String, Object>) st.get("files")).keySet());
    }

    private static Bitmap served(String name) throws Exception {
        // Fetches the stored image straight from the server's /images/ path at HttpIn.SERVER and
        // decodes it.
        try (InputStream in = new URL("http://" + HttpIn.SERVER + "/images/" + name).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Sends a code whose time the app reads as a day old: the server writes its local time while
     * the JVM is twelve hours behind UTC, the app reads it fourteen hours ahead.
     */
    private static String sendStaleCode(Activity a, int sendId, String tel) throws Exception {
        // The original default zone is restored in finally, even when an assertion fails. The code
        // is polled every 20 ms for up to 10 s, with a 300 ms pause after it appears. A clock
        // written as 12:00 at GMT-12 and then read at GMT+14 falls 26 hours earlier.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            ShadowToast.reset();
            a.findViewById(sendId).performClick();
            long end = System.currentTimeMillis() + 10000;
            while (Server.lastCode(tel) == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Thread.sleep(300);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            assertTrue(TestSupport.idleUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            TimeZone.setDefault(zone);
        }
        return Server.lastCode(tel);
    }

    private static String texts(View v) {
        // A TextView gives its own text. Any other view is treated as a ViewGroup whose children
        // are flattened in order and joined by single spaces.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(b.length() > 0 ? " " : "").append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
