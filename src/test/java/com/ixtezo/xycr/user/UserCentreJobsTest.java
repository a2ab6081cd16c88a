/*
 * Drives the user tab, the upgrade screen, the wallet and the about and register pages through
 * Robolectric against the in-memory stub server, and checks both what the screens show and what
 * the server stored. Each test starts from a fresh process state and an emptied server. It builds
 * its users and orders through the app's own request classes, then logs in and clicks through the
 * views, waiting with TestSupport.idleUntil for results that arrive asynchronously. Helpers such
 * as paidOrder and card replay whole multi-step flows in the order the server demands: make, grab,
 * pay, then validate.
 */
package com.ixtezo.xycr.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtezo.xycr.MainActivity;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.GetCashHttpIn;
import com.ixtezo.xycr.net.support.GrabOrderHttpIn;
import com.ixtezo.xycr.net.support.MakeOrderHttpIn;
import com.ixtezo.xycr.net.support.MakeOrderHttpOut;
import com.ixtezo.xycr.net.support.PayCheckHttpIn;
import com.ixtezo.xycr.net.support.PayOrderHttpIn;
import com.ixtezo.xycr.net.support.RegisterHttpIn;
import com.ixtezo.xycr.net.support.RegisterHttpOut;
import com.ixtezo.xycr.net.support.UploadHttpIn;
import com.ixtezo.xycr.net.support.UploadHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;
import com.ixtezo.xycr.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    /**
     * All users share this password, so any of them can be logged in with the same helper call.
     */
    private static final String PWD = "secret1";
    private static final String LAZY_TEL = "13800000001";
    private static final String SUPER_TEL = "13900000002";

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        TestSupport.startServer();
        // reset empties users, orders, messages, codes and the paid flag, but the uid, oid and mid
        // counters keep counting, so tests must use the ids the server answers rather than assume
        // 1 or 2.
        Server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Leaves no logged-in user or chat connection behind for the next test class. */
    @After
    public void tearDown() {
        TestSupport.freshProcess();
    }

    /** Registers a user through the app's request and answers his id. */
    private static int user(String tel, String name, boolean isSuper) {
        TestSupport.register(tel, PWD, name, isSuper);
        // Relies on registration leaving the new user in the UserData singleton; a second call
        // replaces it, so each id must be kept right after its own call.
        return UserData.getInstance().id;
    }

    /** Writes a PNG of the given size, as a camera or album would give one. */
    private static File picture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, because the tests only check the decoded size and whether a
        // BitmapDrawable appears, never the pixels.
        bitmap.eraseColor(0xff3366cc);
        // A camera's EXTRA_OUTPUT path may point into a folder that does not exist yet, and
        // FileOutputStream fails without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value 100; the width and height
            // survive exactly, which the portrait check relies on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Uploads a 48x36 portrait and registers an ordinary user with it, as the register screen sends it. */
    private static int userWithPortrait(String tel, String name) throws Exception {
        UploadHttpIn upload = new UploadHttpIn();
        // The upload must come first, because its answered fileName becomes super_pic, which the
        // server's userOut turns into an /images/ URL.
        upload.addData("file", picture(new File(Tools.getTempImgPath()), 48, 36), true);
        RegisterHttpIn in = new RegisterHttpIn();
        in.addData("super_name", name, true);
        // The server decrypts tel and password with its own DES helper, so both are sent
        // encrypted, as the app's screens send them.
        in.addData("super_tel", Des.encryptDES(tel), true);
        // The stub's register rejects any registration whose identifying_code differs from the
        // last code texted to that number.
        in.addData("identifying_code", TestSupport.textedCode(tel), true);
        in.addData("super_pwd", Des.encryptDES(PWD), true);
        in.addData("super_sex", 1, true);
        // The stub treats any super_status other than 1 as 2, so this registers an ordinary user
        // with super_verify 1.
        in.addData("super_status", 2, true);
        in.addData("super_pic", ((UploadHttpOut) call(upload)).fileName, true);
        in.addData("super_school_id", 1, true);
        return ((RegisterHttpOut) call(in)).userData.id;
    }

    private static Object call(HttpIn<?> in) {
        Object answer = TestSupport.callServerAndWait(in);
        // Any String answer counts as a failure, and its text becomes the assertion message; typed
        // answers are cast by the callers.
        assertTrue(String.valueOf(answer), !(answer instanceof String));
        return answer;
    }

    private static String enc(int id) {
        // The server reads order and user ids through decInt, which decrypts before parsing, so
        // every id is sent as the DES of its decimal string.
        return Des.encryptDES(String.valueOf(id));
    }

    /** An order of lazy grabbed by sup and paid through the app's request classes: sup earns money. */
    private static void paidOrder(int lazy, int sup, int money) {
        MakeOrderHttpIn order = new MakeOrderHttpIn();
        order.addData("order_money", money, true);
        order.addData("type_id", 1, true);
        order.addData("detail_desc", "取快递", true);
        // lazy_id is sent plain here, because the stub's order case parses it with toInt and does
        // not decrypt it.
        order.addData("lazy_id", lazy, true);
        String id = enc(((MakeOrderHttpOut) call(order)).order.id);
        GrabOrderHttpIn grab = new GrabOrderHttpIn();
        grab.addData("order_id", id, true);
        // grab_order only accepts a user with super_status 1 whose own order this is not, and it
        // moves the order from status 1 to 2.
        grab.addData("super_id", enc(sup), true);
        call(grab);
        PayOrderHttpIn pay = new PayOrderHttpIn();
        pay.addData("order_id", id, true);
        // The payer is the lazy user: pay_order refuses any super_id other than the order's
        // lazy_id, and it stores the prepay_id that validation later needs.
        pay.addData("super_id", enc(lazy), true);
        call(pay);
        // Without this, app_pay_validate answers unpaid and call fails. With it, for example,
        // money 50 turns the super's super_wallet of 0.0 into 50.0 and sets super_wallet_read to
        // 1.
        Server.answerPaid(true);
        PayCheckHttpIn check = new PayCheckHttpIn();
        check.addData("order_id", id, true);
        call(check);
    }

    /** Switches the main screen to its user tab and answers the user centre's view. */
    private static View userCentre(MainActivity main) {
        main.findViewById(R.id.main_tab_user).performClick();
        TestSupport.idleUntil(() -> true);
        // The user tab's fragment is found by its tag "user"; the view must already be showing, or
        // later findViewById checks would pass on a hidden screen.
        View v = main.getSupportFragmentManager().findFragmentByTag("user").getView();
        assertTrue(v.isShown());
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int walletIcon(View root) {
        // Index 0 of getCompoundDrawables is the left drawable, and Robolectric's shadow tells
        // which resource it was loaded from, which is how user_wallet and user_wallet_remind are
        // told apart.
        Drawable icon = ((TextView) root.findViewById(R.id.user_wallet)).getCompoundDrawables()[0];
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void userCentreShowsEachUsersProfileAndRefreshesItFromTheServer() throws Exception {
        // The lazy user gets an uploaded 48x36 portrait; the super has none.
        int lazy = userWithPortrait(LAZY_TEL, "懒人甲");
        int sup = user(SUPER_TEL, "超人乙", true);

        View v = userCentre(TestSupport.login(LAZY_TEL, PWD));
        assertEquals("懒人甲", text(v, R.id.user_name));
        assertEquals(LAZY_TEL, text(v, R.id.user_tel));
        // An ordinary user sees the upgrade button and not the super's orders entry; the super's
        // checks below are the reverse.
        assertEquals(View.VISIBLE, v.findViewById(R.id.user_upgrade).getVisibility());
        assertEquals("升级为超人", text(v, R.id.user_upgrade));
        assertEquals(View.GONE, v.findViewById(R.id.user_order_super).getVisibility());
        ImageView portrait = (ImageView) v.findViewById(R.id.user_portrait);
        // The portrait loads asynchronously from the server's /images/ URL, and waiting for width
        // 48 shows that the uploaded file arrived rather than some placeholder.
        assertTrue(TestSupport.idleUntil(() -> portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 48));
        assertEquals(36, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getHeight());
        v.findViewById(R.id.user_logout).performClick();

        v = userCentre(TestSupport.login(SUPER_TEL, PWD));
        assertEquals("超人乙", text(v, R.id.user_name));
        assertEquals(SUPER_TEL, text(v, R.id.user_tel));
        assertEquals(View.GONE, v.findViewById(R.id.user_upgrade).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.user_order_super).getVisibility());
        // The super has no unread income yet, so the plain wallet icon shows.
        assertEquals(R.drawable.user_wallet, walletIcon(v));

        // income arrives while the app is closed: the next start of a super refreshes the profile
        paidOrder(lazy, sup, 50);
        TestSupport.freshProcess();
        View restarted = userCentre(TestSupport.launch(MainActivity.class));
        // The restarted app only shows the reminder once a profile refreshed from the server says
        // super_wallet_read is 1, and the wallet value checked next comes from that same refresh.
        assertTrue(TestSupport.idleUntil(() -> walletIcon(restarted) == R.drawable.user_wallet_remind));
        assertEquals(50f, UserData.getInstance().wallet, 0);
    }

    /** Takes a card picture by camera, crops it and waits for its upload, as a user does. */
    private static void card(UpgradeActivity upgrade, int image, String title) throws Exception {
        // Tapping a card image opens a chooser dialog; item 1 is the entry that starts the camera,
        // as the ACTION_IMAGE_CAPTURE check proves.
        upgrade.findViewById(image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(1);
        Intent camera = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result is faked by writing a 300x200 picture to the Uri the app passed as
        // EXTRA_OUTPUT. RESULT_OK is then delivered with null data, as camera apps do when they
        // are given an output Uri.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 200);
        shadowOf(upgrade).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop intent is peeked before TestSupport.next starts the activity, so that it can be
        // handed back to receiveResult as the request the result answers.
        Intent toCrop = shadowOf(upgrade).peekNextStartedActivity();
        CropImageActivity crop = (CropImageActivity) TestSupport.next(upgrade);
        crop.findViewById(R.id.confirm).performClick();
        shadowOf(upgrade).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ImageView shown = (ImageView) upgrade.findViewById(image);
        // A BitmapDrawable in the card view, together with the success toast, shows that the
        // cropped picture was uploaded.
        assertTrue(TestSupport.idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeSendsBothCardsForReviewAndTheApprovalShowsOnTheNextStart() throws Exception {
        int lazy = user(LAZY_TEL, "懒人甲", false);
        MainActivity main = TestSupport.login(LAZY_TEL, PWD);
        View v = userCentre(main);
        v.findViewById(R.id.user_upgrade).performClick();
        Intent toUpgrade = shadowOf(main).peekNextStartedActivity();
        UpgradeActivity upgrade = (UpgradeActivity) TestSupport.next(main);

        // Submitting with no cards is refused with a toast naming the ID card; after the ID card
        // alone, the toast names the school card. The check order is therefore ID card first.
        upgrade.findViewById(R.id.upgrade).performClick();
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
        card(upgrade, R.id.upgrade_identify_image, "身份证照");
        upgrade.findViewById(R.id.upgrade).performClick();
        assertEquals("请上传校园卡正面照", ShadowToast.getTextOfLatestToast());
        card(upgrade, R.id.upgrade_school_image, "学生卡照");
        upgrade.findViewById(R.id.upgrade).performClick();
        assertTrue(TestSupport.idleUntil(upgrade::isFinishing));
        assertEquals("提交成功，请静候结果", ShadowToast.getTextOfLatestToast());
        // super_promote stores both pictures and sets super_verify to 2.
        assertEquals("2", Server.userField(lazy, "super_verify"));
        String idCard = Server.userField(lazy, "super_id_pic"), schoolCard = Server.userField(lazy, "super_school_pic");
        // upload_img.do names each stored file with a fresh UUID plus the original extension, so
        // two uploads of PNG crops end in .png and never share a name.
        assertTrue(idCard + " " + schoolCard, idCard.endsWith(".png") && schoolCard.endsWith(".png") && !idCard.equals(schoolCard));

        // Feeding the upgrade screen's result back to the main activity makes the user centre show
        // the pending state without a restart.
        shadowOf(main).receiveResult(toUpgrade, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
        assertEquals("等待审核中", text(v, R.id.user_upgrade));
        v.findViewById(R.id.user_upgrade).performClick();
        assertEquals("信息正在审核中，耐心等待", ShadowToast.getTextOfLatestToast());

        // approve sets super_verify to 3 and super_status to 1 on the server only; the app learns
        // it from the profile refresh after the restart.
        Server.approve(lazy);
        TestSupport.freshProcess();
        View restarted = userCentre(TestSupport.launch(MainActivity.class));
        assertTrue(TestSupport.idleUntil(() -> restarted.findViewById(R.id.user_upgrade).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.user_order_super).getVisibility());
        assertEquals(3, UserData.getInstance().status);
    }

    private static void withdraw(WalletActivity wallet, String money, String name) {
        ((EditText) wallet.findViewById(R.id.wallet_cash_money)).setText(money);
        ((EditText) wallet.findViewById(R.id.wallet_cash_name)).setText(name);
        // Fills in both fields and taps withdraw; any checks the app makes run on this click.
        wallet.findViewById(R.id.wallet_tack_money).performClick();
    }

    /** Withdraws through WeChat's sign-in and answers the result screen's text once it shows. */
    private static String withdrawThroughWeChat(WalletActivity wallet, String money) {
        withdraw(wallet, money, "张三");
        // A valid withdrawal opens the WeChat sign-in entry screen, which shows the result text
        // and then finishes itself.
        Activity entry = TestSupport.next(wallet);
        assertTrue(String.valueOf(entry), entry instanceof WXEntryActivity);
        TextView result = (TextView) entry.findViewById(R.id.payment_result);
        assertTrue(TestSupport.idleUntil(() -> result.getVisibility() == View.VISIBLE));
        assertTrue(TestSupport.idleUntil(entry::isFinishing));
        return result.getText().toString();
    }

    @Test
    public void walletClearsTheIncomeFlagChecksWithdrawalsAndPaysOutThroughWeChat() throws Exception {
        int lazy = user(LAZY_TEL, "懒人甲", false);
        int sup = user(SUPER_TEL, "超人乙", true);
        paidOrder(lazy, sup, 50);
        MainActivity main = TestSupport.login(SUPER_TEL, PWD);
        View v = userCentre(main);
        // paidOrder left super_wallet_read at 1, so the super sees the reminder icon straight
        // after login.
        assertEquals(R.drawable.user_wallet_remind, walletIcon(v));
        v.findViewById(R.id.user_wallet).performClick();
        // The icon resets on the click itself, while the server's flag goes back to 0 only later,
        // through read_wallet, which the idleUntil below waits for.
        assertEquals(R.drawable.user_wallet, walletIcon(v));
        ActivityController<WalletActivity> controller =
                Robolectric.buildActivity(WalletActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WalletActivity wallet = controller.get();
        TextView balance = (TextView) wallet.findViewById(R.id.wallet_money);
        assertEquals("50.0", balance.getText().toString());
        assertTrue(TestSupport.idleUntil(() -> "0".equals(Server.userField(sup, "super_wallet_read"))));

        String range = "提现金额需在(0, 10000)范围内";
        // Each row holds an amount, a name and the expected toast: empty, not a number, 0 and
        // 10000 at the edges of the open range, 51 above the 50.0 balance, and a valid 20 with no
        // name.
        String[][] refused = {{"", "", "提现金额不能为空"}, {"5元", "", "提现金额错误"}, {"0", "", range},
                {"10000", "", range}, {"51", "", "提现金额大于账号余额"}, {"20", "", "姓名不能为空"}};
        for (String[] c : refused) {
            withdraw(wallet, c[0], c[1]);
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
            // A refused withdrawal must not start the WeChat screen or any other activity.
            assertEquals(null, shadowOf(wallet).getNextStartedActivity());
        }

        // 20 out of 50.0 leaves 30.0 on the server.
        assertEquals("提现成功", withdrawThroughWeChat(wallet, "20"));
        assertEquals("30.0", Server.userField(sup, "super_wallet"));
        // A lifecycle restart shows the new balance and clears the amount after a success. The
        // next restart keeps a typed 10, so the field is only cleared after a withdrawal.
        controller.pause().stop().restart().resume();
        assertEquals("30.0", balance.getText().toString());
        assertEquals("", ((EditText) wallet.findViewById(R.id.wallet_cash_money)).getText().toString());
        ((EditText) wallet.findViewById(R.id.wallet_cash_money)).setText("10");
        controller.pause().stop().restart().resume();
        assertEquals("10", ((EditText) wallet.findViewById(R.id.wallet_cash_money)).getText().toString());

        // the same super withdraws 25 elsewhere: the server refuses what the app still thinks it has
        GetCashHttpIn elsewhere = new GetCashHttpIn();
        elsewhere.addData("_id", enc(sup), true);
        elsewhere.addData("amount", 25, true);
        elsewhere.addData("re_user_name", "张三", true);
        elsewhere.addData("openid", "o-other-phone", true);
        call(elsewhere);
        assertEquals("提现失败", withdrawThroughWeChat(wallet, "10"));
        assertEquals("5.0", Server.userField(sup, "super_wallet"));
        controller.pause().stop().restart().resume();
        // After the failure, the screen still shows the app's 30.0 rather than the server's 5.0.
        assertEquals("30.0", balance.getText().toString());
    }

    /** The web screen shows the title and loads the server's page, which the server answers. */
    private static void webPage(Activity web, String title, String page) throws Exception {
        assertTrue(String.valueOf(web), web instanceof WebViewActivity);
        assertEquals(title, ((TextView) web.findViewById(R.id.title_bar_title)).getText().toString());
        // The page URL is built from the same xycr.server property that the stub server binds to.
        String url = "http://" + System.getProperty("xycr.server") + "/" + page + ".html";
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Robolectric's WebView only records the URL, so the page is fetched over HTTP here to
        // prove that the stub server really serves it.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        served.disconnect();
    }

    @Test
    public void aboutAndTheRegisterScreensOpenTheServersPages() throws Exception {
        user(SUPER_TEL, "超人乙", true);
        MainActivity main = TestSupport.login(SUPER_TEL, PWD);
        View v = userCentre(main);
        v.findViewById(R.id.title_bar_action_text).performClick();
        AboutActivity about = (AboutActivity) TestSupport.next(main);
        assertEquals("校园超人 V1.0", ((TextView) about.findViewById(R.id.about_version_name)).getText().toString());
        // Each row holds the about entry's view id, the title the web screen must show, and the
        // page name under the server root.
        Object[][] entries = {{R.id.about_protocol, "用户协议", "agreement"}, {R.id.about_function, "功能介绍", "introduce"},
                {R.id.about_notice, "系统通知", "notice"}, {R.id.about_feedback, "用户反馈", "help"}};
        for (Object[] e : entries) {
            about.findViewById((Integer) e[0]).performClick();
            webPage(TestSupport.next(about), (String) e[1], (String) e[2]);
        }

        // Logging out leads to the login screen. From there the lazy and super register screens
        // each link to the same agreement page.
        v.findViewById(R.id.user_logout).performClick();
        LoginActivity login = (LoginActivity) TestSupport.next(main);
        login.findViewById(R.id.user_register_lazy).performClick();
        RegisterLazyActivity lazy = (RegisterLazyActivity) TestSupport.next(login);
        lazy.findViewById(R.id.register_user_protocol).performClick();
        webPage(TestSupport.next(lazy), "用户协议", "agreement");
        lazy.findViewById(R.id.register_upgrade).performClick();
        RegisterSuperActivity sup = (RegisterSuperActivity) TestSupport.next(lazy);
        sup.findViewById(R.id.register_user_protocol).performClick();
        webPage(TestSupport.next(sup), "用户协议", "agreement");
    }
}
