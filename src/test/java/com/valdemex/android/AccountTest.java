/*
 * Robolectric tests that drive the account screens through host: they type into views by id,
 * click, and wait for a toast or for the next activity. They then check what the test server
 * host.server recorded in its users list and SMS log, the UserBean stored with LitePal, and the
 * user_status preference. Most tests first reach the login screen through the shared helpers, and
 * some register an account before that. The @After hook clears the two sign-in system properties,
 * so a social identity set by one test cannot reach the next.
 */
package com.valdemex.android;

import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.SplashActivity;
import com.valdemex.android.ui.activity.WebActivity;
import com.valdemex.android.ui.activity.user.ForgetPwActivity;
import com.valdemex.android.ui.activity.user.LoginActivity;
import com.valdemex.android.ui.activity.user.RegisterActivity;
import com.valdemex.android.ui.activity.user.SmsLoginActivity;
import com.valdemex.android.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends JobTest {

    @After
    public void signOutOfUmeng() {
        System.clearProperty("umeng.qq.uid");
        System.clearProperty("umeng.weixin.openid");
    }

    /** On the Register screen: asks for a code, reads it from the server's SMS log and registers. */
    private void registerOnScreen(String tel, String pw) {
        host.type(R.id.register_et_phone, tel).click(R.id.register_tv_send_code);
        // The code is read only after the server has logged it and the success toast is up, so the
        // later lastSmsCode call does not type null into the code field.
        until(() -> host.server.lastSmsCode(tel) != null && "发送短信验证码成功".equals(toast()));
        host.type(R.id.register_et_code, host.server.lastSmsCode(tel))
                .type(R.id.register_et_password, pw).type(R.id.register_et_confirm_password, pw)
                .click(R.id.register_btn);
        // A successful registration returns to the login screen; waiting for it keeps the caller's
        // next step from typing into views of the register screen.
        host.waitFor(LoginActivity.class);
    }

    private void until(BooleanSupplier condition) {
        // The failure message carries the current screen text and toast, so a timeout shows where
        // the flow stopped.
        assertTrue("on screen: " + host.screenText() + "; toast: " + toast(), host.waitFor(condition));
    }

    private String loginFails(String tel, String pw) {
        // Clearing earlier toasts first means the wait below only ends on the toast of this
        // attempt.
        ShadowToast.reset();
        host.type(R.id.login_et_phone, tel).type(R.id.login_et_pw, pw).click(R.id.login_tv_login);
        until(() -> toast() != null);
        // Checking that the login screen is still current is what proves the attempt failed rather
        // than logged in.
        host.current(LoginActivity.class);
        return toast();
    }

    private JsonObject user(String tel) {
        // A linear search of the server's users by tel; null when no user has that number, which
        // the tests use to show nothing was created.
        for (JsonElement u : host.server.list("users")) {
            if (tel.equals(u.getAsJsonObject().get("tel").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void splashRoutesByLoginState() {
        host.launch();
        VideoView video = host.view(R.id.splash_videoView);
        // The completion listener is called directly to end the splash video; with nobody logged
        // in, the splash then routes to the login screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        host.idleFor(10);
        host.current(LoginActivity.class);

        loggedIn();
        // With a user logged in and this preference flag set, a relaunch must still wait on the
        // splash.
        SPUtils.getInstance().put("SP_KEY_IS_CONTAIN_GUGONG", true);
        host.close().launch();
        // Right after the relaunch nothing with text is on screen.
        assertEquals("", host.screenText());
        // After 3 s of idling the splash is still current, so moving on depends on the video
        // ending rather than on a timer.
        host.idleFor(3000);
        host.current(SplashActivity.class);
        shadowOf((VideoView) host.view(R.id.splash_videoView)).getOnCompletionListener().onCompletion(null);
        host.waitFor(MainActivity.class);
    }

    @Test
    public void newUserRegistersAndLogsIn() {
        launchToLogin();
        host.click(R.id.login_tv_new_account).current(RegisterActivity.class);
        registerOnScreen(TEL, PW);
        assertEquals("注册成功", toast());
        // The server keeps the password as the uppercase form of md5 of what was typed, never the
        // plain text.
        assertEquals(md5(PW).toUpperCase(), user(TEL).get("passwd").getAsString());

        host.type(R.id.login_et_phone, TEL).type(R.id.login_et_pw, PW).click(R.id.login_tv_login);
        host.waitFor(MainActivity.class);
        // A successful login stores one UserBean locally, with the tel and the server's id as uid,
        // and sets user_status to true.
        UserBean saved = LitePal.findFirst(UserBean.class);
        assertEquals(TEL, saved.getTel());
        assertEquals(user(TEL).get("id").getAsString(), saved.getUid());
        assertTrue(SPUtils.getInstance().getBoolean("user_status"));
    }

    @Test
    public void registerChecksEachFieldThenTheCodeAndTheAccount() {
        register(TEL, PW);
        launchToLogin();
        host.click(R.id.login_tv_new_account);
        // The fields are checked in screen order, one toast per click: a 7-digit phone, then a
        // missing code, then a 5-character password, then a confirmation that does not match.
        host.type(R.id.register_et_phone, "1380000").click(R.id.register_btn);
        assertEquals("手机号码不合法", toast());
        host.type(R.id.register_et_phone, "13800000002").click(R.id.register_btn);
        assertEquals("请输入验证码", toast());
        host.type(R.id.register_et_code, "000000").type(R.id.register_et_password, "12345").click(R.id.register_btn);
        assertEquals("密码不能小于6位", toast());
        host.type(R.id.register_et_password, "123456").type(R.id.register_et_confirm_password, "123457")
                .click(R.id.register_btn);
        assertEquals("两次输入密码不一致", toast());
        host.type(R.id.register_et_confirm_password, "123456").click(R.id.register_btn);
        // With every field valid but a code that was never sent, the code check fails and no user
        // is created for that number.
        until(() -> "验证码验证失败".equals(toast()));
        assertNull(user("13800000002"));

        // A real code for TEL, which register already created, passes the code check and fails on
        // the existing account instead, leaving the register screen open.
        host.type(R.id.register_et_phone, TEL).click(R.id.register_tv_send_code);
        until(() -> "发送短信验证码成功".equals(toast()));
        host.type(R.id.register_et_code, host.server.lastSmsCode(TEL)).click(R.id.register_btn);
        until(() -> "用户已存在".equals(toast()));
        host.current(RegisterActivity.class);
    }

    @Test
    public void loginChecksInputThenTheAccount() {
        register(TEL, PW);
        launchToLogin();
        // Each line is a separate attempt: an empty phone, an empty password, a 10-digit number, a
        // 5-character password, a wrong password and an unknown number each get their own toast.
        assertEquals("手机号不能为空", loginFails("", PW));
        assertEquals("密码不能为空", loginFails(TEL, ""));
        assertEquals("手机号码不合法", loginFails("1380000000", PW));
        assertEquals("密码长度不能小于6位", loginFails(TEL, "12345"));
        assertEquals("账号或密码错误", loginFails(TEL, "wrong-pw"));
        assertEquals("用户不存在", loginFails("13800000009", PW));
        // No failed attempt leaves a user stored locally.
        assertNull(LitePal.findFirst(UserBean.class));
    }

    @Test
    public void eyeShowsThePasswordAsTextForTheKeyboard() {
        launchToLogin();
        host.type(R.id.login_et_pw, PW).click(R.id.login_ll_eye);
        EditText pw = host.view(R.id.login_et_pw);
        // The input type is read as a keyboard would see it, through onCreateInputConnection, and
        // masked to class and variation, so extra flags do not affect the comparison.
        EditorInfo keyboard = new EditorInfo();
        pw.onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, keyboard.inputType
                & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        // Switching visibility keeps the typed text.
        assertEquals(PW, pw.getText().toString());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        launchToLogin();
        TextView link = host.view(R.id.tv_user_agreement);
        // The link is a ClickableSpan inside the text, so it is taken from the Spanned and its
        // onClick is called directly.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        spans[0].onClick(link);
        host.settle();
        host.current(WebActivity.class);
        assertTrue(host.screenText().startsWith("用户协议及隐私权政策"));
        // The WebView is the first child of the first child of web_ll_root; a change in that
        // layout breaks this lookup.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) host.view(R.id.web_ll_root))
                .getChildAt(0)).getChildAt(0);
        assertEquals("file:///android_asset/user_agreement/agreement.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void qqSignInRegistersThenLogsIn() {
        launchToLogin();
        // With no uid property set, the icon does nothing visible: the login screen stays and no
        // toast is shown.
        host.click(R.id.login_iv_qq);
        host.current(LoginActivity.class);
        assertEquals(0, ShadowToast.shownToastCount());

        // A uid that no account carries sends the user to registration, and the new account is
        // stored with that uid as qqId.
        System.setProperty("umeng.qq.uid", "QQ-UID-42");
        host.click(R.id.login_iv_qq);
        host.waitFor(RegisterActivity.class);
        registerOnScreen(TEL, PW);
        assertEquals("QQ-UID-42", user(TEL).get("qqId").getAsString());

        // A second sign-in with the same uid now finds the account and logs straight in.
        host.click(R.id.login_iv_qq);
        host.waitFor(MainActivity.class);
        assertEquals("QQ-UID-42", LitePal.findFirst(UserBean.class).getQqId());
    }

    @Test
    public void weChatSignInRegistersThenLogsIn() {
        // The property is set before launch, so the first tap already returns an openid, which the
        // registered account keeps as wxId.
        System.setProperty("umeng.weixin.openid", "wx-open-7");
        launchToLogin();
        host.click(R.id.login_iv_weixin);
        host.waitFor(RegisterActivity.class);
        registerOnScreen(TEL, PW);
        assertEquals("wx-open-7", user(TEL).get("wxId").getAsString());

        host.click(R.id.login_iv_weixin);
        host.waitFor(MainActivity.class);
        assertEquals(TEL, LitePal.findFirst(UserBean.class).getTel());
    }

    @Test
    public void smsCodeLogin() {
        register(TEL, PW);
        launchToLogin();
        host.click(R.id.login_iv_phone).current(SmsLoginActivity.class);
        // A 3-digit number is refused before any code is sent, and the login button without a code
        // is refused after that.
        host.type(R.id.sms_login_et_phone, "138").click(R.id.sms_login_tv_send_code);
        assertEquals("手机号码不合法", toast());
        host.type(R.id.sms_login_et_phone, TEL).click(R.id.sms_login_btn);
        assertEquals("请输入验证码", toast());
        host.click(R.id.sms_login_tv_send_code);
        until(() -> "发送验证码成功".equals(toast()));
        String code = host.server.lastSmsCode(TEL);
        // The wrong code is derived from the real one (222222 when the sent code is 111111,
        // otherwise 111111), so it can never match.
        host.type(R.id.sms_login_et_code, code.equals("111111") ? "222222" : "111111").click(R.id.sms_login_btn);
        until(() -> "登录失败".equals(toast()));
        host.current(SmsLoginActivity.class);

        host.type(R.id.sms_login_et_code, code).click(R.id.sms_login_btn);
        host.waitFor(MainActivity.class);
        assertEquals(TEL, LitePal.findFirst(UserBean.class).getTel());
    }

    @Test
    public void forgottenPasswordIsResetThenUsed() {
        register(TEL, PW);
        launchToLogin();
        host.click(R.id.login_tv_forget_pw).current(ForgetPwActivity.class);
        // Submitting the empty form and sending a code to a 7-digit number both end on the same
        // toast; the reset between them makes the second wait depend on a new toast.
        host.click(R.id.forget_pw_btn);
        until(() -> "参数错误".equals(toast()));
        ShadowToast.reset();
        host.type(R.id.forget_pw_et_phone, "1380000").click(R.id.forget_pw_tv_send_code);
        until(() -> "参数错误".equals(toast()));
        // After 60 s of idling, the send button must be clickable again for the valid number.
        host.idleFor(60000);
        assertTrue(host.view(R.id.forget_pw_tv_send_code).isClickable());
        host.type(R.id.forget_pw_et_phone, TEL).click(R.id.forget_pw_tv_send_code);
        until(() -> "发送验证码成功".equals(toast()));
        String code = host.server.lastSmsCode(TEL);
        // The same derived wrong code makes the reset fail first, so only the real code changes
        // the password.
        host.type(R.id.forget_pw_et_code, code.equals("111111") ? "222222" : "111111")
                .type(R.id.forget_pw_et_password, "newpass9").click(R.id.forget_pw_btn);
        until(() -> "密码重置失败".equals(toast()));
        host.type(R.id.forget_pw_et_code, code).click(R.id.forget_pw_btn);
        host.waitFor(LoginActivity.class);
        assertEquals("密码重置成功", toast());
        // After the reset the server holds the new password's uppercase md5, the old password
        // fails and the new one logs in.
        assertEquals(md5("newpass9").toUpperCase(), user(TEL).get("passwd").getAsString());

        assertEquals("账号或密码错误", loginFails(TEL, PW));
        host.type(R.id.login_et_pw, "newpass9").click(R.id.login_tv_login);
        host.waitFor(MainActivity.class);
    }

    @Test
    public void tokenTakenByAnotherLoginEndsTheSession() {
        loggedIn();
        // The same account logs in again through the endpoint, outside the app.
        call("/v1/user/login", RequestBody.create(MediaType.parse("application/json"),
                "{\"tel\":\"" + TEL + "\",\"passwd\":\"" + md5(PW) + "\"}"));
        // On relaunch the app must show the login screen with the signed-in-elsewhere toast,
        // delete the local UserBean and set user_status back to false.
        host.close().launch().idleFor(3000);
        host.waitFor(LoginActivity.class);
        assertEquals("账号已在其他设备登录", toast());
        assertNull(LitePal.findFirst(UserBean.class));
        assertFalse(SPUtils.getInstance().getBoolean("user_status"));
    }
}
