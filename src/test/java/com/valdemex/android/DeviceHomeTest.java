/*
 * Drives the device home screen, and the plan screen behind it, against the host's server and a
 * Toothbrush that is bound, added or powered off. Each result is checked in three places: the
 * frames the brush received, the product record on the server, and the text on screen. Tests start
 * from home(), or from bound() plus openHome(), in DeviceJobTest. The helpers read the wave's
 * drawn score, render received frames as hex, pull to refresh, look up one mode in customData and
 * open the plan screen on a page. Refused commands and a lost link must leave all three places
 * unchanged.
 */
package com.valdemex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.utils.HexUtil;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.device.DevicePlanActivity;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeviceHomeTest extends DeviceJobTest {

    /** The score the wave draws once its animation has run. */
    private String score() {
        // Waits 1600 ms so the wave's animation has ended, draws the view onto a bitmap canvas,
        // and takes the first text the shadow canvas recorded as the score.
        host.idleFor(1600);
        View wave = host.view(R.id.device_home_custom_wave_view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888));
        wave.draw(canvas);
        return Shadows.shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    private String sent() {
        StringBuilder out = new StringBuilder();
        // Frames are joined in arrival order, each followed by a space, so a pattern can pin the
        // last frames by their trailing space.
        for (byte[] frame : brush.getReceived()) {
            out.append(HexUtil.formatHexString(frame)).append(' ');
        }
        return out.toString();
    }

    private void pull() {
        View layout = host.view(R.id.device_home_smart_refresh);
        // Dragging down from y 10 to y 600 at x 100 triggers the pull-to-refresh.
        drag(layout, 100, 10, 100, 600);
    }

    private JsonObject mode(String mode) {
        // customData is a JSON array stored as a string. The entry whose mode field equals the
        // argument is returned; if none matches, the test fails naming that mode.
        for (JsonElement e : new JsonParser().parse(product().get("customData").getAsString()).getAsJsonArray()) {
            if (mode.equals(e.getAsJsonObject().get("mode").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(mode);
    }

    private void plan(int page) {
        host.click(R.id.device_home_rb_plan);
        host.waitFor(DevicePlanActivity.class);
        ((ViewPager) host.view(R.id.vp_plan)).setCurrentItem(page);
        // A short idle lets the chosen page lay out before its views are looked up.
        host.idleFor(100);
    }

    @Test
    public void homeConnectsAndShowsTheBrushsBatteryHeadAndLastBrushing() {
        // A brushing that ended an hour ago, in Unix seconds; the server is expected to store it
        // multiplied into milliseconds.
        long end = System.currentTimeMillis() / 1000 - 3600;
        bound(T20GS);
        brush.setBattery(57);
        brush.addRecord(end, 0, 100, 120);
        openHome();
        String screen = host.screenText();
        // bound() backdated the head 30 days, giving 60天. The last brushing shows 2分0秒, the 120
        // passed as its setting, not its 100-second duration.
        assertTrue(screen, screen.contains("57%") && screen.contains("60天") && screen.contains("清洁 | 2分0秒"));
        // Sent frames must open with 070201 and contain these three frames consecutively, in this
        // order.
        assertTrue(sent(), sent().startsWith("070201") && sent().contains(" 030101 030b01 030601"));
        // The battery reaches the server asynchronously, so the test waits for it before
        // comparing.
        host.waitFor(() -> product().get("battery").getAsInt() == 57);
        assertEquals(57, product().get("battery").getAsInt());
        JsonObject record = host.server.list("history").get(0).getAsJsonObject();
        assertEquals(end * 1000, record.get("sec").getAsLong());
        assertEquals(100, record.get("duration").getAsInt());
        assertEquals("84分", score());

        host.click(R.id.device_home_iv_close);
        // Closing home must return to Main and drop the brush's link.
        host.current(MainActivity.class);
        assertFalse(brush.isConnected());
    }

    @Test
    public void pullRefreshesConnectedAndReconnectsALostBrush() {
        home(T20GS);
        brush.setBattery(241);
        // A pull re-reads the battery, and 241 is expected to show 已充满. After power-off the
        // battery shows "- -", and the next pull reconnects and shows 240 as 充电中.
        pull();
        assertTrue(host.waitFor(() -> host.screenText().contains("已充满")));
        brush.powerOff();
        host.idleFor(100);
        assertTrue(host.screenText(), host.screenText().contains("- -"));
        brush.setBattery(240);
        pull();
        assertTrue(host.waitFor(() -> host.screenText().contains("充电中")));
        assertTrue(brush.isConnected());
    }

    @Test
    public void changingTheHeadResetsItOnBrushServerAndScreen() {
        home(T20GS);
        // The head start before the change, already 30 days in the past.
        int before = brush.getHeadStart();
        assertTrue(host.screenText(), host.screenText().contains("60天"));
        host.click(R.id.device_home_ll_change_remain);
        assertTrue(dialogText(), dialogText().contains("是否确定更换刷头"));
        confirmDialog();
        assertTrue(host.waitFor(() -> "上传成功".equals(toast())));
        int head = brush.getHeadStart();
        // The new start must lie at least 29 days after the backdated one, so it is near the
        // present, with a day of slack.
        assertTrue(head > before + 29 * DAY);
        // The server's remainTime may differ from the brush's head start by at most 2 seconds.
        assertTrue(Math.abs(product().get("remainTime").getAsInt() - head) <= 2);
        assertTrue(host.screenText(), host.screenText().contains("90天"));
    }

    @Test
    public void aChosenModeReachesTheBrushServerAndHome() {
        home(PLAIN);
        plan(1);
        View strength = shown(R.id.clean_mode_strength_seekBar);
        // Strength is dragged to the bar's right end, time to a quarter of its width, and the
        // third speed item is chosen; the asserts expect strength 2, 180 seconds and 48000.
        drag(strength, strength.getWidth(), 5, strength.getWidth(), 5);
        View time = shown(R.id.clean_mode_clean_seekBar);
        drag(time, time.getWidth() / 4f, 5, time.getWidth() / 4f, 5);
        RecyclerView speeds = shown(R.id.rv_speed);
        speeds.getChildAt(2).performClick();
        shown(R.id.clean_mode_btn).performClick();
        // The idle lets the set commands go out before waiting for the toast.
        host.idleFor(600);
        assertTrue(host.waitFor(() -> "设置成功".equals(toast())));
        assertEquals(1, brush.getMode());
        assertEquals(2, brush.getStrength());
        assertEquals(180, brush.getDuration());
        assertEquals(48000, brush.getSpeed());
        // The mode "1" entry must now be marked latest and carry the same values the brush
        // received.
        JsonObject white = mode("1");
        assertEquals("1", white.get("latest").getAsString());
        assertEquals(180, white.get("duration").getAsInt());
        assertEquals("2", white.get("strength").getAsString());
        assertEquals("48000", white.get("revolution").getAsString());
        host.back();
        // Home then shows 美白 with 3分0秒, the 180 seconds chosen.
        assertTrue(host.screenText(), host.screenText().contains("美白 | 3分0秒"));
    }

    @Test
    public void aPlanLackingSomeModesShowsTheOthers() throws Exception {
        bound(PLAIN);
        JsonArray modes = new JsonArray();
        // Keeps every mode entry except "0".
        for (JsonElement e : new JsonParser().parse(product().get("customData").getAsString()).getAsJsonArray()) {
            if (!"0".equals(e.getAsJsonObject().get("mode").getAsString())) {
                modes.add(e);
            }
        }
        UserBean me = LitePal.findFirst(UserBean.class);
        JsonObject body = new JsonObject();
        body.addProperty("id", product().get("id").getAsString());
        body.addProperty("userId", me.getUid());
        body.addProperty("customData", modes.toString());
        // Patches the product's customData directly on the server, authorised by the stored user's
        // token.
        new OkHttpClient().newCall(new Request.Builder().url(host.server.baseUrl() + "/v1/product/update")
                .patch(json(body.toString())).addHeader("X-user-token", me.getToken()).build()).execute().close();
        // Restarts the app so the shortened plan is loaded from the server.
        host.close().launch().idleFor(3000);
        openHome();
        plan(3);
        // Without mode 0 the carousel has five pages, and page 3 shows 美白.
        assertEquals(5, ((ViewPager) host.view(R.id.vp_plan)).getAdapter().getCount());
        assertTrue(host.screenText(), host.screenText().contains("美白"));
    }

    @Test
    public void theQuestionnaireSendsTheRecommendedMode() {
        home(PLAIN);
        plan(5);
        // Two checkboxes and one radio answer of the questionnaire on page 5.
        host.click(R.id.recommend_mode_cb_coffee).click(R.id.recommend_mode_cb_dental_calculus).click(R.id.recommend_mode_rb_white_05);
        host.click(R.id.recommend_mode_btn);
        host.idleFor(600);
        assertTrue(host.waitFor(() -> "上传成功".equals(toast())));
        // The last frame the brush received must be exactly this one.
        assertEquals("0903010502012cbb80", HexUtil.formatHexString(brush.getReceived().get(brush.getReceived().size() - 1)));
        assertEquals(5, brush.getMode());
        JsonObject recommended = mode("5");
        // Mode 5 is marked latest with 300 seconds, which home shows as 5分0秒.
        assertEquals("1", recommended.get("latest").getAsString());
        assertEquals(300, recommended.get("duration").getAsInt());
        host.back();
        assertTrue(host.screenText(), host.screenText().contains("推荐模式 | 5分0秒"));
    }

    @Test
    public void anAddedBrushIsNeitherConnectedNorDriven() {
        addedHome();
        // After a second of idle time the brush must still have received nothing.
        host.idleFor(1000);
        assertTrue(brush.getReceived().isEmpty());
        host.click(R.id.device_home_iv_bluetooth);
        assertTrue(dialogText(), dialogText().contains(noBelong()));
        confirmDialog();
        host.click(R.id.device_home_ll_change_remain);
        assertTrue(dialogText(), dialogText().contains(noBelong()));
        confirmDialog();
        pull();
        // The pull refreshes from the server alone; the owner's one recorded brushing gives a
        // score of 50分.
        assertTrue(score(), host.waitFor(() -> "50分".equals(score())));
        plan(0);
        shown(R.id.clean_mode_btn).performClick();
        host.settle();
        assertTrue(dialogText(), dialogText().contains(noBelong()));
        assertTrue(brush.getReceived().isEmpty());
    }

    @Test
    public void aBrushThatWentAwayIsNotDriven() {
        home(T20GS);
        brush.powerOff();
        host.idleFor(100);
        // Drops what was sent before the link was lost, so the last check covers only the attempts
        // made after it.
        brush.getReceived().clear();
        host.click(R.id.device_home_ll_change_remain);
        // Without a link, a head change toasts 未连接设备 and a mode set toasts 暂无设备连接; neither may
        // send a frame.
        assertEquals("未连接设备", toast());
        plan(0);
        shown(R.id.clean_mode_btn).performClick();
        host.idleFor(600);
        assertEquals("暂无设备连接", toast());
        assertTrue(sent(), brush.getReceived().isEmpty());
    }

    @Test
    public void commandsTheBrushRefusesChangeNothing() {
        home(PLAIN);
        int head = product().get("remainTime").getAsInt();
        // From now on the brush rejects commands with these two codes.
        brush.refuse(0x0A);
        brush.refuse(0x03);
        // Clears earlier toasts so the null checks below only concern what the refused commands
        // raised.
        ShadowToast.reset();
        host.click(R.id.device_home_ll_change_remain);
        confirmDialog();
        host.idleFor(1000);
        assertNull(toast());
        // Both the screen and the server keep the old head.
        assertTrue(host.screenText(), host.screenText().contains("60天"));
        assertEquals(head, product().get("remainTime").getAsInt());

        plan(0);
        shown(R.id.clean_mode_btn).performClick();
        host.idleFor(1000);
        assertNull(toast());
        // After the refused set, mode 0's entry stays unmarked.
        assertEquals("0", mode("0").get("latest").getAsString());
        ((ViewPager) host.view(R.id.vp_plan)).setCurrentItem(5);
        host.idleFor(100);
        host.click(R.id.recommend_mode_btn);
        host.idleFor(1000);
        // Of the refused commands, only the recommended mode's failure is toasted.
        assertEquals("设置推荐模式失败", toast());
        assertEquals("0", mode("5").get("latest").getAsString());
        // The sent frames must end with these two, in this order, and the brush keeps mode 0.
        assertTrue(sent(), sent().matches(".* 090301000100787918 0903010501007888b8 "));
        assertEquals(0, brush.getMode());
    }
}
