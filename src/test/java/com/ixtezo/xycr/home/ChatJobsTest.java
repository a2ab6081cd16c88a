/*
 * Drives order chat end to end against stubserver.Server. setUp registers an ordinary user and a
 * super, has the user create an order and has the super grab it. Each test then runs the app as
 * one party through its real login, order list and chat screens, while a Peer socket plays the
 * other party. Midway through, each test logs out and back in with the roles swapped. The helpers
 * read the chat through its list adapter and wait with idleUntil on the paused main looper,
 * because socket and HTTP answers arrive on other threads.
 */
package com.ixtezo.xycr.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static com.ixtezo.xycr.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtezo.xycr.MainActivity;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.TestSupport;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.db.bean.Msg;
import com.ixtezo.xycr.db.dao.MsgDao;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.GrabOrderHttpIn;
import com.ixtezo.xycr.net.support.MakeOrderHttpIn;
import com.ixtezo.xycr.net.support.UploadHttpIn;
import com.ixtezo.xycr.user.ImagePlayer;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Chat about an order in progress: the app is one party, logged in through its login screen, and
 * the other party is this test's own connection to the chat socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Both numbers fit Tools.checkTel's pattern: a 1, then 3 to 9, then nine digits.
     */
    private static final String USER_TEL = "13800000001";
    private static final String SUPER_TEL = "13900000002";
    private static final String PWD = "123456";

    /**
     * Server-side ids, found by phone number after registering.
     */
    private int user;
    private int superman;
    /**
     * Taken from the make-order answer; Peer.send writes it into every chat packet.
     */
    private int order;
    private Peer peer;
    /** The unread count the chat order list showed for the order when the chat was opened. */
    private String badge;

    @Before
    public void setUp() {
        // Order matters: the previous test's singletons go first, then the server starts and reset
        // empties it, so both registrations begin from an empty store.
        TestSupport.freshProcess();
        TestSupport.startServer();
        stubserver.Server.reset();
        // The flag picks super_status in TestSupport.register: false sends 2 for an ordinary user,
        // true sends 1 for a super.
        TestSupport.register(USER_TEL, PWD, "小明", false);
        TestSupport.register(SUPER_TEL, PWD, "超人甲", true);
        user = idOf(USER_TEL);
        superman = idOf(SUPER_TEL);
        MakeOrderHttpIn make = new MakeOrderHttpIn();
        make.addData("order_money", "5", true);
        make.addData("type_id", 1, true);
        make.addData("detail_desc", "取快递", true);
        make.addData("lazy_id", user, true);
        order = call(make).order.id;
        GrabOrderHttpIn grab = new GrabOrderHttpIn();
        // The order and super ids go DES-encrypted, as register does for phone and password.
        grab.addData("order_id", Des.encryptDES(String.valueOf(order)), false);
        grab.addData("super_id", Des.encryptDES(String.valueOf(superman)), false);
        call(grab);
        // Confirms the grab took effect on the server before any test relies on the order being in
        // progress.
        assertEquals("2", stubserver.Server.orderField(order, "order_status"));
    }

    @After
    public void tearDown() {
        // A test may fail before creating a Peer; closing the socket also ends that Peer's reader
        // thread.
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void textBothWaysAndHeldUntilConnected() {
        // The super writes while the user is offline; the user gets it on logging in.
        peer = new Peer(superman);
        peer.send(user, 1, "到楼下了");
        MainActivity main = login(USER_TEL);
        // notice is keyed by order id; polling covers the packet arriving on the socket thread
        // after login returns.
        assertTrue(idleUntil(() -> MainApp.getContext().notice.get(order) == 1));
        ImageView icon = main.findViewById(R.id.title_bar_action_image);
        assertEquals(R.drawable.home_session_unread, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // The unread message is expected to vibrate with this delay-and-pulse pattern in
        // milliseconds.
        assertArrayEquals(new long[] {100, 100, 200, 150}, shadowOf(vibrator).getPattern());
        List<Msg> saved = MsgDao.getInstance().getData(order, 0, 15);
        assertEquals(1, saved.size());
        assertEquals("到楼下了", saved.get(0).content);

        SessionActivity chat = openChat(main, false);
        // The list showed 1 unread when it was opened, and opening the chat resets the count to 0.
        assertEquals("1", badge);
        assertEquals("到楼下了", text(chat, 0));
        assertEquals(0, MainApp.getContext().notice.get(order));

        // With the chat open a message shows at once and nothing stays unread.
        peer.send(user, 1, "你在哪");
        // This message arrives while the chat is open, so it becomes row 1 directly and adds
        // nothing to notice.
        assertTrue(idleUntil(() -> adapterCount(chat) == 2));
        assertEquals("你在哪", text(chat, 1));
        assertEquals(0, MainApp.getContext().notice.get(order));

        ((EditText) chat.findViewById(R.id.session_message_editor)).setText("宿舍门口");
        chat.findViewById(R.id.session_message_send).performClick();
        // The sent row appears without waiting, before the packet reaches the peer.
        assertEquals("宿舍门口", text(chat, 2));
        JSONObject got = peer.next();
        assertEquals(user, got.optInt("source_id"));
        assertEquals(superman, got.optInt("target_id"));
        assertEquals(order, got.optInt("order_id"));
        assertEquals("1", got.optString("message_type"));
        assertEquals("宿舍门口", got.optString("message"));
        // Two received messages plus one sent.
        assertEquals(3, MsgDao.getInstance().getData(order, 0, 15).size());
        peer.close();

        // Roles swapped: the app is the super, and writes while the user is offline.
        SessionActivity superChat = openChat(login(SUPER_TEL), true);
        ((EditText) superChat.findViewById(R.id.session_message_editor)).setText("马上到");
        // Sent while no user connection exists; the Peer created next receives it as its first
        // packet.
        superChat.findViewById(R.id.session_message_send).performClick();
        peer = new Peer(user);
        got = peer.next();
        assertEquals(superman, got.optInt("source_id"));
        assertEquals(user, got.optInt("target_id"));
        assertEquals("马上到", got.optString("message"));
        peer.send(superman, 1, "好的");
        // Polls the last row, since the reply arrives asynchronously.
        assertTrue(idleUntil(() -> "好的".equals(text(superChat, adapterCount(superChat) - 1))));
    }

    @Test
    public void historyFifteenAPageOlderOnPullDown() throws Exception {
        peer = new Peer(superman);
        MainActivity main = login(USER_TEL);
        SessionActivity chat = openChat(main, false);
        EditText editor = chat.findViewById(R.id.session_message_editor);
        // Twelve messages are sent by the app, then eight come from the peer: twenty in all.
        for (int i = 1; i <= 12; i++) {
            editor.setText("用户" + i);
            chat.findViewById(R.id.session_message_send).performClick();
            // Keeps each sent message in its own millisecond.
            Thread.sleep(2);
        }
        for (int i = 1; i <= 8; i++) {
            peer.send(user, 1, "超人" + i);
        }
        assertTrue(idleUntil(() -> adapterCount(chat) == 20));
        // The peer received them in the order they were sent.
        for (int i = 1; i <= 12; i++) {
            assertEquals("用户" + i, peer.next().optString("message"));
        }
        chat.findViewById(R.id.title_bar_return).performClick();
        assertTrue(chat.isFinishing());

        // Reopening loads only the newest 15 of 20: 用户6 to 用户12, then 超人1 to 超人8. That leaves 用户1
        // to 用户5 out.
        SessionActivity again = openChat(main, false);
        assertEquals(15, adapterCount(again));
        assertEquals("用户6", text(again, 0));
        assertEquals("超人8", text(again, 14));
        // One pull prepends the five older messages, so 用户1 becomes row 0 and 用户6 moves to row 5.
        pullDown(again);
        assertEquals(20, adapterCount(again));
        assertEquals("用户1", text(again, 0));
        assertEquals("用户6", text(again, 5));
        peer.close();

        // Roles swapped: the super sees the same history with the sides turned.
        peer = new Peer(user);
        SessionActivity superChat = openChat(login(SUPER_TEL), true);
        assertEquals(15, adapterCount(superChat));
        pullDown(superChat);
        assertEquals(20, adapterCount(superChat));
        SessionAdapter rows = (SessionAdapter) ((ListView) superChat.findViewById(R.id.session_message_list)).getAdapter();
        // From the super's side, the user's oldest message is the friend's, and row 19, the
        // super's last message, is its own.
        assertEquals(SessionAdapter.IMsgViewType.MSG_FRIEND, rows.getItemViewType(0));
        assertEquals(SessionAdapter.IMsgViewType.MSG_MYSELF, rows.getItemViewType(19));
    }

    /** Scrolls the chat's list to its top and pulls it down as a finger would. */
    private static void pullDown(SessionActivity chat) {
        ListView list = chat.findViewById(R.id.session_message_list);
        // Selecting row 0 puts the list at its top, which XListView requires at ACTION_DOWN for
        // the pull to count.
        list.setSelection(0);
        idleUntil(() -> true);
        // 100dp is past XListView's 60dp threshold at any density.
        float distance = 100 * list.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            // DOWN goes at y 10, then MOVE and UP at 10 plus the distance; x stays at 1.
            MotionEvent event = MotionEvent.obtain(now, now, step[0], 1, 10 + step[1] * distance, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets the refresh triggered by the pull post its older rows.
        idleUntil(() -> true);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureBothWaysAndTheViewer() throws Exception {
        // Makes SystemUtil.isSdcardExist return true for this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        peer = new Peer(superman);
        SessionActivity chat = openChat(login(USER_TEL), false);
        // Camera: the send button with an empty editor offers album or camera.
        chat.findViewById(R.id.session_message_send).performClick();
        // Item 1 of the chooser is the camera and item 0 the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo where the capture intent asked, as a camera would, before handing back
        // RESULT_OK with no data.
        byte[] photo = picture(new File(output.getPath()));
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        // Type "3" is a picture; its message is the uploaded file's URL on the local server.
        JSONObject got = peer.next();
        assertEquals("3", got.optString("message_type"));
        String url = got.optString("message");
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/images/\\w+\\.jpg"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The server holds the photo byte for byte, so it was uploaded without re-encoding.
        assertArrayEquals(photo, fetch(url));
        // The newest stored message keeps the URL as its content.
        assertEquals(url, MsgDao.getInstance().getData(order, 0, 1).get(0).content);

        // The super's picture shows in the chat and a tap opens it in the viewer.
        File shot = File.createTempFile("shot", ".png");
        picture(shot);
        // The peer uploads as the app does and sends the file name the server returned.
        peer.send(user, 3, upload(shot));
        assertTrue(idleUntil(() -> adapterCount(chat) == 2));
        View row = row(chat, 1);
        ImageView shown = row.findViewById(R.id.session_message_picture);
        // Loading is asynchronous; a width of 8 means the test picture itself is what is shown.
        assertTrue(idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 8));
        assertEquals(Color.BLUE, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(4, 4));
        // Tapping the content opens ImagePlayer, whose container then holds one view.
        row.findViewById(R.id.session_message_content).performClick();
        Activity viewer = TestSupport.next(chat);
        assertTrue(viewer instanceof ImagePlayer);
        assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.image_player_container)).getChildCount());
        peer.close();

        // Roles swapped: the super picks from the album; the user sends a type the viewer refuses.
        peer = new Peer(user);
        SessionActivity superChat = openChat(login(SUPER_TEL), true);
        File picked = new File(chat.getCacheDir(), "album.jpg");
        picture(picked);
        ShadowContentResolver.registerProviderInternal("media", new AlbumProvider(picked.getPath()));
        superChat.findViewById(R.id.session_message_send).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(superChat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(superChat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        got = peer.next();
        assertEquals(superman, got.optInt("source_id"));
        // The uploaded album file matches the picked file byte for byte.
        assertArrayEquals(fetch(got.optString("message")), Files.readAllBytes(picked.toPath()));
        // A pick over 800 KB that is no picture: not uploaded, taken off the chat, and the user is told.
        File broken = new File(chat.getCacheDir(), "broken.jpg");
        // 900 KB of zero bytes meets both conditions.
        Files.write(broken.toPath(), new byte[900 * 1024]);
        ShadowContentResolver.registerProviderInternal("media", new AlbumProvider(broken.getPath()));
        int sent = adapterCount(superChat);
        superChat.findViewById(R.id.session_message_send).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(superChat).receiveResult(shadowOf(superChat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertTrue(idleUntil(() -> "没有上传文件".equals(ShadowToast.getTextOfLatestToast())));
        // The row for the failed send is gone again.
        assertEquals(sent, adapterCount(superChat));

        File gif = File.createTempFile("anim", ".gif");
        // Only the GIF signature bytes, which is enough for the viewer to refuse the type.
        Files.write(gif.toPath(), "GIF89a".getBytes());
        int shownBefore = adapterCount(superChat);
        peer.send(superman, 3, upload(gif));
        assertTrue(idleUntil(() -> adapterCount(superChat) == shownBefore + 1));
        row(superChat, shownBefore).findViewById(R.id.session_message_content).performClick();
        viewer = TestSupport.next(superChat);
        // The viewer finishes itself at once and shows the refusal toast.
        assertTrue(viewer.isFinishing());
        assertEquals("不支持此图片类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceBothWaysTooShortAndCancelled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        peer = new Peer(superman);
        SessionActivity chat = openChat(login(USER_TEL), false);
        // The switcher swaps the text editor for the hold-to-talk button.
        chat.findViewById(R.id.session_message_switcher).performClick();
        TextView hold = holdButton(chat);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // The parent of any path buildPath makes for code 30 is the voice directory, whose listing
        // shows which recordings remain.
        File voiceDir = new File(Tools.buildPath(30, "x", "spx")).getParentFile();

        // Sliding out of the button cancels: nothing is shown or sent and the file is gone.
        touch(hold, MotionEvent.ACTION_DOWN, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.session_message_record_layer).getVisibility());
        // y -2000 is far above the button, so the finger has left it and the label turns to
        // release-to-cancel.
        touch(hold, MotionEvent.ACTION_MOVE, -2000);
        assertEquals("松开 取消", hold.getText().toString());
        // Held past a second, so the cancel, not the too-short rule, is what discards it.
        Thread.sleep(1600);
        touch(hold, MotionEvent.ACTION_UP, -2000);
        assertEquals(0, adapterCount(chat));
        assertEquals(0, voiceDir.list().length);

        // Held long enough and released on the button: recorded, uploaded and sent.
        touch(hold, MotionEvent.ACTION_DOWN, 0);
        Thread.sleep(1600);
        touch(hold, MotionEvent.ACTION_UP, 0);
        // Released inside the button, the recording gives one row and a type "2" packet carrying
        // an .spx URL.
        assertEquals(1, adapterCount(chat));
        JSONObject got = peer.next();
        assertEquals("2", got.optString("message_type"));
        assertTrue(got.optString("message"), got.optString("message").matches("http://.*/speech/\\w+\\.spx"));
        File[] recorded = voiceDir.listFiles();
        // The only file left in the voice directory is this recording, and the server holds it
        // unchanged.
        assertArrayEquals(Files.readAllBytes(recorded[0].toPath()), fetch(got.optString("message")));

        hearPeerVoice(chat, user, recorded[0]);
        peer.close();

        // Roles swapped: a press under a second is too short; then the super's voice goes out.
        peer = new Peer(user);
        SessionActivity superChat = openChat(login(SUPER_TEL), true);
        superChat.findViewById(R.id.session_message_switcher).performClick();
        TextView superHold = holdButton(superChat);
        int shown = adapterCount(superChat);
        touch(superHold, MotionEvent.ACTION_DOWN, 0);
        // Released at once, under a second.
        touch(superHold, MotionEvent.ACTION_UP, 0);
        assertEquals("录音太短", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, adapterCount(superChat));
        touch(superHold, MotionEvent.ACTION_DOWN, 0);
        Thread.sleep(1600);
        touch(superHold, MotionEvent.ACTION_UP, 0);
        got = peer.next();
        assertEquals(superman, got.optInt("source_id"));
        assertEquals("2", got.optString("message_type"));
        // The earlier recording is reused as the peer's voice.
        hearPeerVoice(superChat, superman, recorded[0]);
    }

    @Test
    public void loggingOutRightAfterAMessageEndsTheChatReader() {
        // Reader threads already alive are noted first, so only this test's reader is watched.
        Set<Thread> before = readers();
        login(USER_TEL);
        peer = new Peer(superman);
        peer.send(user, 1, "在吗");
        assertTrue(idleUntil(() -> MainApp.getContext().notice.get(order) == 1));
        // The server closes the connection: the app connects again and gets what waited meanwhile.
        stubserver.Server.dropChat(user);
        peer.send(user, 1, "在吗?");
        assertTrue(idleUntil(() -> {
            // Advances the paused looper a second per poll, so delayed work posted there becomes
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return MainApp.getContext().notice.get(order) == 2;
        }));
        Set<Thread> mine = readers();
        // Only readers started during this test remain in mine.
        mine.removeAll(before);
        // Within the reader's 100 ms pause after a read.
        MainApp.getContext().unbindMainService();
        // Each of them must end rather than stay blocked on the closed socket.
        assertTrue(idleUntil(() -> mine.stream().noneMatch(Thread::isAlive)));
    }

    /** The app's chat socket readers now alive. */
    private static Set<Thread> readers() {
        Set<Thread> readers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Threads are matched by name alone.
        readers.removeIf(t -> !t.getName().equals("constSocketThread"));
        return readers;
    }

    /** The peer sends a recording to the app's party, who taps it: it is downloaded and played. */
    private void hearPeerVoice(SessionActivity chat, int target, File recording) throws Exception {
        int at = adapterCount(chat);
        peer.send(target, 2, upload(recording));
        assertTrue(idleUntil(() -> adapterCount(chat) == at + 1));
        // The tap downloads the recording and plays it, and the row's animation runs while it
        // plays.
        row(chat, at).findViewById(R.id.session_message_content).performClick();
        assertTrue(idleUntil(() -> voiceAnim(chat, at) instanceof AnimationDrawable
                && ((AnimationDrawable) voiceAnim(chat, at)).isRunning()));
        assertTrue(idleUntil(() -> !(voiceAnim(chat, at) instanceof AnimationDrawable)));
        // The newest stored message's filePath holds the downloaded bytes.
        Msg saved = MsgDao.getInstance().getData(order, 0, 1).get(0);
        assertArrayEquals(Files.readAllBytes(recording.toPath()),
                Files.readAllBytes(new File(saved.filePath).toPath()));
    }

    /** The voice button of the input bar (the rows of the list use the same id). */
    private static TextView holdButton(SessionActivity chat) {
        return ((View) chat.findViewById(R.id.session_message_editor).getParent()).findViewById(R.id.session_message_voice);
    }

    private static Drawable voiceAnim(SessionActivity chat, int position) {
        return ((ImageView) row(chat, position).findViewById(R.id.session_message_voice_anim)).getDrawable();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // y is relative to the view, so negative values land above it; x is fixed at 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Writes a small JPEG or PNG (by the file's name) and returns its bytes. */
    private static byte[] picture(File file) throws IOException {
        // An 8x8 blue bitmap, so its width and one pixel identify it after a round trip.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A .png name gives PNG; any other name gives JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** The peer's upload, as the app uploads: the file name the server keeps it under. */
    private static String upload(File file) {
        UploadHttpIn in = new UploadHttpIn();
        in.addData("file", file, true);
        return call(in).fileName;
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The media store as the album answers a picked picture: its file path. */
    private static class AlbumProvider extends ContentProvider {
        private final String path;

        AlbumProvider(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its projection or selection, gets one row holding only the
            // DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        // Nothing else of the provider is asked for.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Logs the app in through its login screen, logging out whoever was logged in before. */
    private static MainActivity login(String tel) {
        // Unbinding comes before UserData.logout, so the old socket is closed and unread counts
        // cleared before the next account logs in.
        if (UserData.isEnable()) {
            MainApp.getContext().unbindMainService();
            UserData.logout();
        }
        return TestSupport.login(tel, PWD);
    }

    /** Opens the chat of the order from the home screen's chat icon and the list of orders in progress. */
    private SessionActivity openChat(MainActivity main, boolean asSuper) {
        // The chat icon opens OrderListActivity; checking title_bar_radio2 selects the list as the
        // super sees it.
        main.findViewById(R.id.title_bar_action_image).performClick();
        OrderListActivity list = (OrderListActivity) TestSupport.next(main);
        if (asSuper) {
            ((RadioButton) list.findViewById(R.id.title_bar_radio2)).setChecked(true);
        }
        ListView orders = list.findViewById(R.id.order_list);
        // Waits until the list holds exactly one order and its item has loaded.
        assertTrue(idleUntil(() -> orders.getAdapter().getCount() == 1
                && ((OrderListAdapter) orders.getAdapter()).getItem(0) != null));
        TextView notice = orders.getAdapter().getView(0, null, orders).findViewById(R.id.order_item_notice);
        // A hidden badge is recorded as an empty string.
        badge = notice.getVisibility() == View.VISIBLE ? notice.getText().toString() : "";
        orders.performItemClick(orders, 0, 0);
        return (SessionActivity) TestSupport.next(list);
    }

    private static int adapterCount(SessionActivity chat) {
        return ((ListView) chat.findViewById(R.id.session_message_list)).getAdapter().getCount();
    }

    /** The chat's row at the given position, as its list shows it. */
    private static View row(SessionActivity chat, int position) {
        ListView list = chat.findViewById(R.id.session_message_list);
        // getView with a null convertView builds a new row from the adapter's current data, not
        // the row shown on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text shown in the chat's row at the given position. */
    private static String text(SessionActivity chat, int position) {
        return ((TextView) row(chat, position).findViewById(R.id.session_message_text)).getText().toString();
    }

    private static int idOf(String tel) {
        // Scans ids 1 to 99999 for a matching super_tel; an id at or above 100000 is never found.
        for (int id = 1; id < 100000; id++) {
            if (tel.equals(stubserver.Server.userField(id, "super_tel"))) {
                return id;
            }
        }
        throw new AssertionError("no user " + tel);
    }

    /** Posts a request through the app's client and returns its answer; a failure fails the test. */
    private static <T> T call(HttpIn<T> in) {
        // A list, so the callback can hand back its result; a failure throws from inside the
        // callback.
        List<T> out = new java.util.ArrayList<>();
        in.setActionListener(new HttpIn.ActionListener<T>() {
            @Override
            public void onSuccess(T result) {
                out.add(result);
            }

            @Override
            public void onFailure(String errInfo, JSONObject response) {
                throw new AssertionError(errInfo);
            }
        });
        HttpClient.post(in);
        assertTrue(idleUntil(() -> !out.isEmpty()));
        return out.get(0);
    }

    /** The other party: a plain connection to the chat socket, logged in as a user id. */
    private class Peer {
        private final int self;
        private final Socket socket;
        private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        Peer(int self) {
            this.self = self;
            try {
                // Port 50001 is the chat socket that TestSupport.orderJobsChat also writes to.
                socket = new Socket("127.0.0.1", 50001);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // A daemon thread, so a reader still blocked in read cannot keep the JVM alive.
            Thread reader = new Thread(this::read, "peer-reader");
            reader.setDaemon(true);
            reader.start();
            // The first packet names no target or order and tells the server which id this party
            // is.
            write(0, 0, "0", "NULL");
        }

        void send(int target, int type, String message) {
            write(target, order, String.valueOf(type), message);
        }

        private void write(int target, int orderId, String type, String message) {
            try {
                JSONObject p = new JSONObject();
                p.put("source_id", self);
                // A target of 0 is written as the string "NULL", any other target as a number.
                p.put("target_id", target == 0 ? "NULL" : target);
                p.put("order_id", orderId);
                p.put("message_type", type);
                p.put("message", message);
                p.put("message_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                OutputStream out = socket.getOutputStream();
                out.write(p.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** The next packet the server delivers to this party, idling the app meanwhile. */
        JSONObject next() {
            // Fails after idleUntil's ten seconds; received packets are taken oldest first.
            assertTrue("nothing reached the peer", idleUntil(() -> !received.isEmpty()));
            return received.poll();
        }

        private void read() {
            try {
                InputStream in = socket.getInputStream();
                StringBuilder buf = new StringBuilder();
                byte[] b = new byte[4096];
                // Packets arrive back to back with no separator, so brace depth marks where each
                // one ends: {"a":{}}{"b":1} splits into two objects.
                int depth = 0;
                // The loop ends when read returns -1 at end of stream; an exception from closing
                // the socket ends it too.
                for (int n; (n = in.read(b)) > 0; ) {
                    for (char c : new String(b, 0, n, StandardCharsets.UTF_8).toCharArray()) {
                        buf.append(c);
                        if (c == '{') {
                            depth++;
                        } else if (c == '}' && --depth == 0) {
                            received.add(new JSONObject(buf.toString()));
                            buf.setLength(0);
                        }
                    }
                }
            } catch (Exception ignored) {
                // closed
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
