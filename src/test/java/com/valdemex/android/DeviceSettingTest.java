/*
 * Drives the device settings screen end to end. Each test reaches Device home for a brush and
 * opens settings through settings(). It then checks what the screen, the brush object, the
 * server's product record and the LitePal store hold afterwards. The tests cover renaming, the
 * anti-splash switch and its refused, disconnected and not-owned cases, and the encyclopedia's
 * three local pages. The brushing guide is covered too: its countdown is stepped one 16 ms frame
 * at a time with the Choreographer paused, so the timing is deterministic.
 */
package com.valdemex.android;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.ui.activity.TeethBaiKeActivity;
import com.valdemex.android.ui.activity.WebActivity;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.activity.device.DeviceSettingActivity;
import com.valdemex.android.ui.activity.device.TeethModeActivity;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceSettingTest extends DeviceJobTest {

    /**
     * Taps the settings tab on Device home and blocks until DeviceSettingActivity is current.
     * Tests call it after home(...) so that the setting views looked up next already exist.
     */
    private void settings() {
        host.click(R.id.device_home_rb_setting);
        host.waitFor(DeviceSettingActivity.class);
    }

    private Switch splash() {
        return host.view(R.id.device_setting_switch_spatter);
    }

    /**
     * Depth-first search for the first WebView under view. It returns view itself if it is one;
     * otherwise it recurses into each child of a ViewGroup in index order. A plain leaf or an
     * empty group yields null, and the instanceof check in the loop condition keeps a non-group
     * View out of the cast.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = web(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void settingsShowTheDeviceAndRenameItOnTheServer() {
        home(T20GS);
        settings();
        TextView version = host.view(R.id.device_setting_tv_firmware_version);
        // Waits until the firmware row's end drawable (index 2 of start, top, end, bottom) is set,
        // so the text check below runs against a filled-in screen.
        assertTrue(host.waitFor(() -> version.getCompoundDrawablesRelative()[2] != null));
        // screenText joins the visible texts with " | ". The device number shown must equal the id
        // the server holds for this product.
        assertTrue(host.screenText(), host.screenText().contains("T20GS | 设备编号 | " + product().get("id").getAsString()
                + " | MAC地址 | A1:B2:C3:D4:E5:F6 | 设备型号 | RMST201908 | 固件版本 | V1.0.0"));
        host.click(R.id.device_setting_rl_name);
        // The rename dialog's custom view is the EditText itself, pre-filled with the current
        // name.
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("T20GS", input.getText().toString());
        input.setText("卫生间牙刷");
        confirmDialog();
        // The new name is checked in three places: the server record, the title row and the local
        // LitePal row. An update that reached only the screen would fail here.
        assertTrue(host.waitFor(() -> "卫生间牙刷".equals(product().get("name").getAsString())));
        assertTrue(host.waitFor(() -> host.screenText().startsWith("关闭 | 牙刷设置 | 设备名称 | 卫生间牙刷")));
        assertEquals("卫生间牙刷", LitePal.findFirst(ProductInfoBean.class).getName());
        host.click(R.id.top_bar_iv_close);
        host.current(DeviceHomeActivity.class);
    }

    @Test
    public void antiSplashSwitchesOnTheBrushAndTheServer() {
        home(T20GS);
        settings();
        // Each tap toggles the switch. On, the brush holds 5 and the server 2; off, the brush
        // holds 0 and the server 1.
        host.click(R.id.device_setting_switch_spatter);
        assertTrue(host.waitFor(() -> "开启防飞溅模式".equals(toast())));
        assertEquals(5, brush.getSplash());
        assertEquals(2, product().get("splash").getAsInt());
        host.click(R.id.device_setting_switch_spatter);
        assertTrue(host.waitFor(() -> "关闭防飞溅模式".equals(toast())));
        assertEquals(0, brush.getSplash());
        assertEquals(1, product().get("splash").getAsInt());
    }

    @Test
    public void theEncyclopediaOpensItsThreeLocalPages() throws Exception {
        home(T20GS);
        settings();
        host.click(R.id.device_setting_rl_tooth);
        host.waitFor(TeethBaiKeActivity.class);
        assertTrue(host.screenText(), host.screenText().contains("牙齿百科"));
        // Row i loads asset teeth_baike/baike0(i+1).html, so row 0 loads baike01.html and row 2
        // loads baike03.html. Each page's text must contain the first two characters of its title.
        String[] titles = {"儿童口腔保健", "老年人口腔保健", "孕妇口腔保健"};
        for (int i = 0; i < 3; i++) {
            ListView list = host.view(R.id.teeth_baike_listView);
            // The list is looked up on every pass. performItemClick with the row's view, position
            // and id fires the item listener the way a tap would.
            list.performItemClick(list.getChildAt(i), i, i);
            host.settle();
            WebActivity page = host.current(WebActivity.class);
            assertTrue(host.screenText(), host.screenText().contains(titles[i]));
            // The WebView sits somewhere under web_ll_root, so web() searches for it.
            // Robolectric's shadow reports the last URL given to loadUrl.
            String url = shadowOf(web(page.findViewById(R.id.web_ll_root))).getLastLoadedUrl();
            assertEquals("file:///android_asset/teeth_baike/baike0" + (i + 1) + ".html", url);
            // Strips the asset prefix to get the path AssetManager expects. The \A delimiter makes
            // next() return the whole file.
            try (InputStream in = host.app().getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(titles[i].substring(0, 2)));
            }
            host.click(R.id.top_bar_iv_return);
            host.current(TeethBaiKeActivity.class);
        }
    }

    /**
     * Builds the explicit intent for the brushing guide: seconds sets the countdown length, and
     * start false closes a running guide, as the last step of the guide test shows.
     */
    private static Intent guide(int seconds, boolean start) {
        return new Intent().setClassName("com.valdemex.android", TeethModeActivity.class.getName())
                .putExtra(TeethModeActivity.EXTRA_BRUSH_TIME, seconds).putExtra(TeethModeActivity.EXTRA_START_OR_CLOSE, start);
    }

    /**
     * Returns the resource id the view's background was created from, so region images can be
     * compared with R.drawable ids.
     */
    private int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Lets the guide run frame by frame (its countdown ticks at the end of each one-second animation). */
    private void run(long millis) {
        // Advances the main looper in 16 ms steps, matching the frame delay set on the paused
        // Choreographer. A time that is not a multiple of 16 rounds up: 2100 runs 132 steps, 2112
        // ms in all.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void theBrushingGuideCountsDownRestartsAndCloses() {
        // With the Choreographer paused, frames only run when run() idles the looper, so each
        // one-second tick lands at a known step.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        host.start(guide(12, true));
        TeethModeActivity screen = host.current(TeethModeActivity.class);
        assertTrue(TeethModeActivity.IS_TeethModeActivity_CREATE);
        TextView time = host.view(R.id.tv_time);
        View region = host.view(R.id.iv_first);
        assertEquals("00:12", time.getText().toString());
        assertEquals(R.drawable.ic_teeth_top_left, drawn(region));
        // 2100 ms covers two one-second ticks, 12 to 10, and the region image has moved on from
        // top-left to top.
        run(2100);
        assertEquals("00:10", time.getText().toString());
        assertEquals(R.drawable.ic_teeth_top, drawn(region));

        // A second start intent reaches the same instance (assertSame). It restarts the countdown
        // from 6 and the first region.
        host.start(guide(6, true));
        assertSame(screen, host.current());
        assertEquals("00:06", time.getText().toString());
        assertEquals(R.drawable.ic_teeth_top_left, drawn(region));
        run(7500);
        assertEquals("00:00", time.getText().toString());
        assertEquals(R.drawable.ic_teeth_bottom_right, drawn(region));
        // After 00:00 the alpha is sampled. Half a second later it must be exactly the same, so
        // the region no longer animates.
        float alpha = region.getAlpha();
        run(500);
        assertEquals(alpha, region.getAlpha(), 0f);

        // A start flag of false finishes the running guide and clears its static created flag.
        host.start(guide(6, false));
        assertTrue(screen.isDestroyed());
        assertFalse(TeethModeActivity.IS_TeethModeActivity_CREATE);
    }

    @Test
    public void anAddedBrushCannotBeRenamedOrSwitched() {
        addedHome();
        settings();
        host.click(R.id.device_setting_rl_name);
        // For a brush that is only added, not owned, both the rename row and the switch show the
        // not-belonging notice instead of acting.
        assertTrue(dialogText(), dialogText().contains(noBelong()));
        confirmDialog();
        host.click(R.id.device_setting_switch_spatter);
        // The switch stays unchecked. After 500 ms the brush has received nothing and the server
        // name is unchanged.
        assertFalse(splash().isChecked());
        assertTrue(dialogText(), dialogText().contains(noBelong()));
        host.idleFor(500);
        assertTrue(brush.getReceived().isEmpty());
        assertEquals("T20GS", product().get("name").getAsString());
    }

    @Test
    public void aBrushThatWentAwayIsNotSwitched() {
        home(T20GS);
        // The 100 ms idle lets the app see the power-off before settings opens. The switch tap
        // then only shows the not-connected toast.
        brush.powerOff();
        host.idleFor(100);
        settings();
        host.click(R.id.device_setting_switch_spatter);
        assertEquals("设备没有连接", toast());
        assertFalse(splash().isChecked());
        assertEquals(0, brush.getSplash());
        assertTrue("the switch can be used again once the brush is back", splash().isClickable());
    }

    @Test
    public void aRefusedAntiSplashShowsAFailure() {
        home(T20GS);
        // With refuse(0x09) set on the brush, a switch tap ends in the failure toast. The brush
        // keeps 0 and the server keeps 1, both off-state values.
        brush.refuse(0x09);
        settings();
        host.click(R.id.device_setting_switch_spatter);
        host.idleFor(500);
        assertEquals("设置失败", toast());
        assertEquals(0, brush.getSplash());
        assertEquals(1, product().get("splash").getAsInt());
    }
}
