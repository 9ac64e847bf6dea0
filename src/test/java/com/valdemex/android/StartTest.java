package com.valdemex.android;

import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.SplashActivity;
import com.valdemex.android.ui.activity.user.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends JobTest {

    @Test
    public void loggedOutStartShowsSplashThenLogin() {
        host.launch();
        host.current(SplashActivity.class);
        host.click(R.id.splash_tv_click_skip);
        host.current(LoginActivity.class);
        assertTrue(host.screenText(), host.screenText().contains("忘记密码"));
    }

    @Test
    public void loggedInStartGoesToMainAfterTheSplash() {
        loggedIn();
        host.close().launch();
        host.current(SplashActivity.class);
        host.idleFor(3000);
        host.current(MainActivity.class);
    }
}
