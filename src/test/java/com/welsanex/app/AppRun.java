package com.welsanex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.login.LoginManager;
import com.welsanex.app.model.User;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The host's part for the launcher and the tests: the backend stand-in, starts, and the looper. */
public final class AppRun {
    private static BackendServer server;

    private AppRun() {
    }

    /** Starts the backend stand-in once and points the app's ApiClient at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("api.server", server.baseUrl());
        }
        return server;
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER and follows it past the splash. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(start(intent));
    }

    /** Creates, starts and shows the activity that an intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the looper and the requests run, then opens each activity started, until none is. */
    public static Activity follow(Activity activity) {
        while (true) {
            settle(3000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return activity;
            }
            activity = start(next);
        }
    }

    /** Runs the main looper for the given time while background requests come back. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean until(java.util.function.BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /** The texts of the shown TextViews (and Buttons) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * An account made on the backend stand-in and signed in as the app keeps it between starts
     * (USER_INFO restored by MyApplication): the state of a user who logged in earlier.
     */
    public static User signIn(String phone, String password) throws Exception {
        backend();
        call("user/sendRegisterCAPTCHA", new JSONObject().put("DeviceID", 2).put("LoginID", phone));
        String md5 = EncodeMD5.getMd5(password);
        call("user/bgRegister", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11).put("LoginID", phone)
                .put("Password", md5).put("CAPTCHA", server.lastCode(phone)).put("Gender", 1)
                .put("Height", "170").put("Weight", "65").put("TrueName", "张三")
                .put("BirthYear", "1980").put("BirthMonth", "5").put("BirthDay", "20"));
        JSONObject login = call("user/pasmLogin", new JSONObject().put("DeviceID", 2).put("ApplicationID", 11)
                .put("LoginID", phone).put("Password", md5));
        String detail = login.getJSONObject("DetailInfo").toString();
        UserConfig.setConfig(RuntimeEnvironment.getApplication(), "USER_INFO", detail);
        User user = LoginManager.getInstance().parseUser(detail);
        MyApplication.getInstance().setCurrentUser(user);
        MyApplication.getInstance().setLogin(true);
        return user;
    }

    /** Posts a request to the backend stand-in as the app does and returns its Result. */
    public static JSONObject call(String path, JSONObject ht) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend().baseUrl() + "/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("ht=" + URLEncoder.encode(ht.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        try (Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(body.next()).getJSONObject("Result");
        }
    }
}
