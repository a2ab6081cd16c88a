package com.ixtezo.xycr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.RegisterHttpIn;
import com.ixtezo.xycr.net.support.RegisterHttpOut;
import com.ixtezo.xycr.user.LoginActivity;
import com.ixtezo.xycr.util.Des;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.data.VersionData;
import com.ixtezo.xycr.db.Database;
import com.ixtezo.xycr.db.dao.MsgDao;
import com.ixtezo.xycr.db.dao.SchoolDao;
import com.ixtezo.xycr.mode.DataModel;
import com.ixtezo.xycr.net.SockClient;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the replacement server, idling the paused main looper while answers come in, and
 * following the activities that a screen starts (Robolectric records them without starting them).
 */
public class TestSupport {

    public static void startServer() {
        stubserver.Server.start();
    }

    /**
     * The app keeps its singletons in static fields, which outlive Robolectric's application of one
     * test: a fresh test drops them (closing the chat socket) as a fresh process would have none.
     */
    public static void freshProcess() {
        try {
            // The field is read reflectively because calling getInstance would create a client.
            // destroy runs only when one exists.
            Field sock = SockClient.class.getDeclaredField("instance");
            sock.setAccessible(true);
            if (sock.get(null) != null) {
                SockClient.destroy();
            }
            // Every listed class must have a static field named instance, or the test fails here.
            for (Class<?> type : new Class<?>[] {UserData.class, VersionData.class, MsgDao.class,
                    SchoolDao.class, Database.class, DataModel.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the server the way the registration screens send it (school 1). */
    public static void register(String tel, String pwd, String name, boolean isSuper) {
        RegisterHttpIn in = new RegisterHttpIn();
        // Phone and password go Des-encrypted, as the registration screens send them. super_status
        // 1 marks a super and 2 an ordinary user.
        in.addData("super_name", name, true);
        in.addData("super_tel", Des.encryptDES(tel), true);
        in.addData("identifying_code", textedCode(tel), true);
        in.addData("super_pwd", Des.encryptDES(pwd), true);
        in.addData("super_sex", 1, true);
        in.addData("super_status", isSuper ? 1 : 2, true);
        in.addData("super_pic", "portrait.png", true);
        in.addData("super_school_id", 1, true);
        final boolean[] done = {false};
        in.setActionListener(new HttpIn.ActionListener<RegisterHttpOut>() {
            @Override
            public void onSuccess(RegisterHttpOut responseData) {
                done[0] = true;
            }

            @Override
            public void onFailure(String errInfo, JSONObject response) {
                throw new AssertionError(errInfo);
            }
        });
        HttpClient.post(in);
        // Gives up after ten seconds of idling.
        if (!idleUntil(() -> done[0])) {
            throw new AssertionError("register timed out");
        }
    }

    /** Has a registration code texted to the number, as the register screen asks; the code as sent back. */
    public static String textedCode(String tel) {
        // code_type 1 asks for a registration code. The server's record of that code is then
        // encrypted the way the register request carries it.
        orderJobsCall("getCode", "super_tel", Des.encryptDES(tel), "code_type", 1);
        return Des.encryptDES(stubserver.Server.lastCode(tel));
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static MainActivity login(String tel, String pwd) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_tel)).setText(tel);
        ((EditText) login.findViewById(R.id.login_password)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes only on success; otherwise the latest toast says why.
        if (!idleUntil(login::isFinishing)) {
            throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
        }
        return (MainActivity) next(login);
    }

    /** Idles the main looper until the condition holds or ten seconds pass. */
    public static boolean idleUntil(BooleanSupplier done) {
        // Polls every 20 ms. Each turn runs what is queued on the paused main looper before
        // checking.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // Timeout and interrupt both return false, and callers decide whether that fails the
            // test.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that the given one asked for last, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        // The recorded intent is consumed, so a second call returns the next started activity or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The intent must name its component explicitly. It is passed on so its extras reach
            // the new activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
    /**
     * Sends a request through the app's HttpClient.post and waits for the answer: the request's
     * HttpOut on success, the message the app would show (a String) on failure.
     */
    public static Object callServerAndWait(HttpIn<?> in) {
        // null means no answer yet, so a failure with a null message shows up only as the timeout.
        final Object[] answer = {null};
        @SuppressWarnings("unchecked")
        HttpIn<Object> request = (HttpIn<Object>) in;
        request.setActionListener(new HttpIn.ActionListener<Object>() {
            @Override
            public void onSuccess(Object responseData) {
                answer[0] = responseData;
            }

            @Override
            public void onFailure(String errInfo, JSONObject response) {
                answer[0] = errInfo;
            }
        });
        HttpClient.post(in);
        if (!idleUntil(() -> answer[0] != null)) {
            throw new AssertionError(in.getUrl() + " timed out");
        }
        return answer[0];
    }

    /** Order jobs: the first start's school download (MainApp.onCreate) once the server is up. */
    public static void orderJobsSchools() {
        // Runs the start-up download again when it has not yet completed.
        if (!UserData.getInstance().init) {
            MainApp.getContext().onCreate();
        }
        if (!idleUntil(() -> UserData.getInstance().init)) {
            throw new AssertionError("schools not loaded");
        }
    }

    /** Order jobs: a call of the server's method as the app's requests send it; the answer's object. */
    public static Object orderJobsCall(String method, Object... keysAndValues) {
        HttpIn<Object> in = new HttpIn<Object>() {
            @Override
            protected Object parseData(JSONObject response) {
                return response.opt("object");
            }
        };
        in.setMethodName(method);
        // Arguments come as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            in.addData((String) keysAndValues[i], keysAndValues[i + 1], true);
        }
        final Object[] answer = {null, null};
        in.setActionListener(new HttpIn.ActionListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A null success is stored as JSONObject.NULL so that it still counts as answered.
                answer[0] = result == null ? JSONObject.NULL : result;
            }

            @Override
            public void onFailure(String errInfo, JSONObject response) {
                answer[1] = errInfo;
            }
        });
        HttpClient.post(in);
        if (!idleUntil(() -> answer[0] != null || answer[1] != null)) {
            throw new AssertionError(method + " timed out");
        }
        if (answer[1] != null) {
            throw new AssertionError(method + ": " + answer[1]);
        }
        return answer[0];
    }

    /** Order jobs: the other party writes a text on an order through its own chat connection. */
    public static void orderJobsChat(int from, int to, int orderId, String text) {
        // Port 50001 is the chat socket. One JSON object is written without a separator, and the
        // socket closes right after.
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 50001)) {
            socket.getOutputStream().write(new JSONObject().put("source_id", from).put("target_id", to)
                    .put("order_id", orderId).put("message_type", "1").put("message", text)
                    .put("message_time", "2015-06-01 09:00:00").toString().getBytes("UTF-8"));
            socket.getOutputStream().flush();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
