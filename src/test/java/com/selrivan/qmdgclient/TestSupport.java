package com.selrivan.qmdgclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.selrivan.qmdgclient.bean.User;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.MD5Util;

import org.apache.http.conn.params.ConnRoutePNames;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way Android would under Robolectric: the server stand-in must be up, the main
 * looper is run until a condition holds, and started activities are created in turn.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void waitForServer() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the server stand-in is not up on port 80");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the app to start an activity and gives the intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the activity, then gives the intent of the one it starts. */
    public static Intent nextStartedAfter(Class<? extends Activity> type) {
        open(type, new Intent());
        return nextStarted();
    }

    /** Creates the activity that the intent names, as Android would after startActivity. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view and runs the main looper. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list inside a pull-to-refresh list. */
    public static ListView rows(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a new user through the API with a phone no other test uses, password 123456. */
    public static JSONObject registerNew() throws Exception {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        post("http://api.jobapp.example/sms/send", "type=3&phone=" + phone);
        return post("http://api.jobapp.example/user/reg", "phone=" + phone + "&verify=" + smsCode(phone)
                + "&password=" + MD5Util.GetMD5Code("123456qmdg")).getJSONObject("data");
    }

    /** The code that the server stand-in sent to the phone by SMS. */
    public static String smsCode(String phone) throws Exception {
        return post("http://api.jobapp.example/sms/inbox", "phone=" + phone).getJSONObject("data").getString("vcode");
    }

    /** Logs in through the API and stores the user as the login screen does. */
    public static User loginAs(String phone) throws Exception {
        JSONObject answer = post("http://api.jobapp.example/user/login",
                "phone=" + phone + "&password=" + MD5Util.GetMD5Code("123456qmdg"));
        return store(answer.getJSONObject("data"));
    }

    public static User store(JSONObject data) {
        User user = new Gson().fromJson(data.toString(), User.class);
        UserHolder.getInstance().setLoginUser(user);
        UserHolder.getInstance().setLoginState(true);
        UserHolder.getInstance().setIsHaveOpen("1.0.0");
        return user;
    }

    /** Sends the app's requests through a proxy that no name leads to, as if the network were down. */
    public static void offline(boolean down) throws Exception {
        Field field = HttpUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) field.get(null);
        if (down) {
            client.setProxy("offline.invalid", 80);
        } else {
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    public static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
