package com.valdemex.android;

import com.google.gson.JsonObject;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.utils.TypeJudgeUtils;
import com.valdemex.standin.Host;
import com.valdemex.standin.brush.Toothbrush;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;

/** Runs the app on the Robolectric host against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static final String TEL = "13800000001";
    protected static final String PW = "secret1";

    protected Host host;

    @Before
    public void boot() {
        host = Host.boot();
    }

    @After
    public void shutdown() {
        host.shutdown();
    }

    /** Launches the app and leaves the splash the way a logged-out user does: by its skip link. */
    protected void launchToLogin() {
        host.launch();
        host.click(R.id.splash_tv_click_skip);
    }

    /** Makes an account through the stand-in server's own endpoints, as the register screen does. */
    protected void register(String tel, String pw) {
        call("/v1/sms/send", new FormBody.Builder().add("tel", tel).build());
        call("/v1/sms/check", new FormBody.Builder().add("tel", tel).add("code", host.server.lastSmsCode(tel)).build());
        call("/v1/user/add", RequestBody.create(MediaType.parse("application/json"),
                "{\"tel\":\"" + tel + "\",\"passwd\":\"" + md5(pw).toUpperCase() + "\"}"));
    }

    /** Registers, then logs in on the Login screen; Main is on screen after it. */
    protected MainActivity loggedIn() {
        register(TEL, PW);
        launchToLogin();
        host.type(R.id.login_et_phone, TEL).type(R.id.login_et_pw, PW).click(R.id.login_tv_login);
        return host.waitFor(MainActivity.class);
    }

    /**
     * Logs in with a toothbrush in reach that the account owns: the product is made through the server's
     * own endpoint with the body the bind screen sends, then the app is started again and shows Main.
     */
    protected Toothbrush ownBrush(String type, String suffix) {
        loggedIn();
        Toothbrush brush = Toothbrush.install(type, suffix);
        UserBean user = LitePal.findFirst(UserBean.class);
        JsonObject body = new JsonObject();
        body.addProperty("userId", user.getUid());
        body.addProperty("isBelong", 2);
        body.addProperty("battery", 80);
        body.addProperty("mac", suffix);
        body.addProperty("name", TypeJudgeUtils.getSpecialDeviceName(type + suffix));
        body.addProperty("remainTime", (int) (System.currentTimeMillis() / 1000 - 946656000));
        body.addProperty("splash", 1);
        body.addProperty("type", type);
        body.addProperty("version", "V1.0.0");
        call("/v1/product/add", user.getToken(), RequestBody.create(MediaType.parse("application/json"), body.toString()));
        host.close().launch().idleFor(3000);
        host.waitFor(() -> LitePal.findFirst(ProductInfoBean.class) != null);
        return brush;
    }

    protected String call(String path, RequestBody body) {
        return call(path, null, body);
    }

    protected String call(String path, String token, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(host.server.baseUrl() + path).post(body);
        if (token != null) {
            builder.addHeader("X-user-token", token);
        }
        Request request = builder.build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String reply = response.body().string();
            assertTrue(reply, reply.contains("\"status\":200") || reply.contains("\"status\":\"200\""));
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
