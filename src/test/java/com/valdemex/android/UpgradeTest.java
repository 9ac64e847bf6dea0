/*
 * Drives the firmware upgrade through the app's screens and checks the result in four places: the
 * screen, the local LitePal database, the app cache and the test server. Each test reaches
 * UpgradeActivity through openUpgrade. That helper walks from the device list through device home
 * and settings, and it returns only once the server's V1.1.2 is shown. The first test runs the
 * upgrade to its end. The others each change one condition: Bluetooth off or the brush unplugged,
 * a device only added, a truncated archive, or the server stopped. Each of those checks that the
 * server's version stays V1.0.0 or that the network error is shown.
 */
package com.valdemex.android;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.activity.device.DeviceSettingActivity;
import com.valdemex.android.ui.activity.device.UpgradeActivity;
import com.valdemex.standin.brush.Toothbrush;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: Device home → 牙刷设置 → 固件升级; the RMST201908 firmware on the server is V1.1.2, the brush has V1.0.0. */
public class UpgradeTest extends JobTest {

    /**
     * TYPE and SUFFIX are sent as the product's type and mac in the product/add calls. ZIP is the
     * server path of the archive whose bytes must reappear in the cache as upgrade.zip.
     */
    private static final String TYPE = "RMST201908";
    private static final String SUFFIX = "A1B2C3D4E5F6";
    private static final String ZIP = "firmware/RMST201908_V1.1.2.zip";

    /** From Main: the device row, then settings, then the firmware row; waits for the server's version. */
    private UpgradeActivity openUpgrade(Toothbrush brush) {
        // Clicks row 0, so each test expects its brush to be the first product listed.
        ListView list = host.view(R.id.valdemex_listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.waitFor(DeviceHomeActivity.class);
        // A null brush skips the connection wait. That is the case where no Toothbrush is driven,
        // because the account only added the device. After connecting, the looper is idled two
        // seconds more before settings open.
        if (brush != null) {
            assertTrue(host.waitFor(brush::isConnected));
            host.idleFor(2000);
        }
        host.click(R.id.device_home_rb_setting);
        host.waitFor(DeviceSettingActivity.class);
        host.click(R.id.device_setting_rl_firmware_version);
        UpgradeActivity upgrade = host.waitFor(UpgradeActivity.class);
        // Fails the test unless the new-version label reaches V1.1.2 within the wait, so every
        // caller starts from a screen that has fetched the server's version.
        assertTrue(host.waitFor(() -> text(R.id.firmware_tv_new_version).equals("V1.1.2")));
        return upgrade;
    }

    private String text(int id) {
        return host.<TextView>view(id).getText().toString();
    }

    /**
     * Reads the first product the server holds. With one product per test, that is the brush.
     */
    private String serverVersion() {
        return host.server.list("products").get(0).getAsJsonObject().get("version").getAsString();
    }

    @Test
    public void upgradeRunsToTheNewVersionShownAndStoredOnTheServer() throws Exception {
        Toothbrush brush = ownBrush(TYPE, SUFFIX);
        UpgradeActivity upgrade = openUpgrade(brush);
        assertEquals("V1.0.0", text(R.id.firmware_tv_current_version));
        // Clickable here because V1.0.0 is older than V1.1.2. The end of this test checks the
        // reverse once both versions match.
        assertTrue(host.view(R.id.firmware_btn_upgrade).isClickable());
        host.view(R.id.firmware_btn_upgrade).performClick();
        // taken before the looper runs on: the server update after the upgrade shows a loading dialog of its own
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The server's version changing to V1.1.2 marks the end of the flow. Only then are the
        // screen, dialog, toast, cache and database checked.
        assertTrue(host.waitFor(() -> serverVersion().equals("V1.1.2")));
        // The boolean is ignored; the assertion below carries the check.
        host.waitFor(() -> text(R.id.firmware_tv_current_version).equals("V1.1.2"));
        assertEquals("V1.1.2", text(R.id.firmware_tv_current_version));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("升级完成", toast());
        // Byte-for-byte equality with the server file shows the whole archive was written to the
        // cache.
        assertArrayEquals(host.server.file(ZIP), Files.readAllBytes(new File(upgrade.getCacheDir(), "upgrade.zip").toPath()));
        assertEquals("V1.1.2", LitePal.findFirst(ProductInfoBean.class).getVersion());

        // Going back, the settings row must already show the new version. Reopening the screen
        // then fetches again, and with equal versions the button is off.
        host.click(R.id.top_bar_iv_return);
        host.current(DeviceSettingActivity.class);
        assertEquals("V1.1.2", text(R.id.device_setting_tv_firmware_version));
        host.click(R.id.device_setting_rl_firmware_version);
        host.waitFor(UpgradeActivity.class);
        assertTrue(host.waitFor(() -> text(R.id.firmware_tv_new_version).equals("V1.1.2")));
        assertEquals("V1.1.2", text(R.id.firmware_tv_current_version));
        assertFalse("same version: the button is off", host.view(R.id.firmware_btn_upgrade).isClickable());
    }

    @Test
    public void bluetoothOffAndNotConnectedAreRefused() {
        Toothbrush brush = ownBrush(TYPE, SUFFIX);
        UpgradeActivity upgrade = openUpgrade(brush);
        // Bluetooth disabled through the shadow adapter, so the click must launch the system
        // enable request. That request is read as the last recorded external intent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.click(R.id.firmware_btn_upgrade);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.external.get(host.external.size() - 1).getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth comes back on but the brush powers off, so the next refusal is the
        // not-connected toast and no download starts.
        brush.powerOff();
        host.waitFor(() -> !brush.isConnected());
        host.idleFor(1000);
        host.click(R.id.firmware_btn_upgrade);
        assertEquals("设备未连接", toast());
        assertFalse(new File(upgrade.getCacheDir(), "upgrade.zip").exists());
        assertEquals("V1.0.0", serverVersion());
    }

    @Test
    public void aDeviceOnlyAddedGetsTheNoticeNotTheUpgrade() {
        // This account logs in first. A second account registers, logs in with the upper-case MD5
        // of the password, and adds the brush with isBelong 2. This account then adds the same mac
        // with isBelong 1.
        loggedIn();
        String other = "13800000002";
        register(other, PW);
        JsonObject owner = new JsonParser().parse(call("/v1/user/login", json("{\"tel\":\"" + other + "\",\"passwd\":\""
                + md5(PW).toUpperCase() + "\"}"))).getAsJsonObject().getAsJsonObject("data");
        String ownerId = owner.get("id").getAsString();
        call("/v1/product/add", owner.get("token").getAsString(), json("{\"userId\":\"" + ownerId + "\",\"isBelong\":2,\"mac\":\""
                + SUFFIX + "\",\"type\":\"" + TYPE + "\",\"name\":\"brush\",\"version\":\"V1.0.0\",\"battery\":80,\"splash\":1,\"remainTime\":0}"));
        UserBean me = LitePal.findFirst(UserBean.class);
        call("/v1/product/add", me.getToken(), json("{\"userId\":\"" + me.getUid() + "\",\"isBelong\":1,\"mac\":\"" + SUFFIX + "\"}"));
        // The relaunch is followed by a wait until a ProductInfoBean is stored, so the device list
        // has a row to click.
        host.close().launch().idleFor(3000);
        host.waitFor(() -> LitePal.findFirst(ProductInfoBean.class) != null);
        // Null because no Toothbrush is installed for this account's device.
        openUpgrade(null);
        host.click(R.id.firmware_btn_upgrade);
        // The screen text doubles as the failure message, to show what was on screen instead of
        // the notice.
        assertTrue(host.screenText(), host.screenText().contains(host.app().getString(R.string.no_belong_dialog)));
        assertEquals("V1.0.0", serverVersion());
    }

    @Test
    public void aDamagedFirmwareFileEndsInTheErrorToast() {
        Toothbrush brush = ownBrush(TYPE, SUFFIX);
        byte[] zip = host.server.file(ZIP);
        // Serves only the archive's first half; for example, 1000 bytes become 500.
        host.server.putFile(ZIP, Arrays.copyOf(zip, zip.length / 2));
        openUpgrade(brush);
        host.click(R.id.firmware_btn_upgrade);
        // Captured straight after the click, while this progress dialog is still the latest one.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(host.waitFor(() -> !progress.isShowing()));
        assertEquals("升级失败，请重新升级", toast());
        assertEquals("V1.0.0", text(R.id.firmware_tv_current_version));
        assertEquals("V1.0.0", serverVersion());
    }

    /** The server out of reach: the download ends in the network error; reopened, the version is unknown and so is the upgrade. */
    @Test
    public void anUnreachableServerEndsInTheNetworkError() {
        Toothbrush brush = ownBrush(TYPE, SUFFIX);
        openUpgrade(brush);
        // Stopped after the screen already shows V1.1.2, so only the download meets the dead
        // server.
        host.server.stop();
        host.view(R.id.firmware_btn_upgrade).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(host.waitFor(() -> !progress.isShowing()));
        assertEquals(host.app().getString(R.string.net_error), toast());

        host.click(R.id.top_bar_iv_return);
        host.click(R.id.device_setting_rl_firmware_version);
        host.waitFor(UpgradeActivity.class);
        // Reopened with the server down, the new-version label stays empty.
        assertEquals("", text(R.id.firmware_tv_new_version));
        // Cleared so that the toast read next comes from this click alone.
        ShadowToast.reset();
        host.click(R.id.firmware_btn_upgrade);
        assertEquals(host.app().getString(R.string.net_error), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a JSON request body for the direct API calls used in setup.
     */
    private static RequestBody json(String body) {
        return RequestBody.create(MediaType.parse("application/json"), body);
    }
}
