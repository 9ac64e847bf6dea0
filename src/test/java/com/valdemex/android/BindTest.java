/*
 * Robolectric tests of finding and binding a brush from the home screen. Each test installs
 * Toothbrush devices that advertise a type code and MAC, sets the phone's GPS and location
 * permission, and may first create other accounts, products and links through the server's
 * endpoints. It then drives SearchDeviceActivity and AddDeviceActivity by clicks and touches.
 * Finally it checks the screen text, the server's products, links and history lists, the
 * ProductInfoBean rows in LitePal, and what the brush received. Server-side setup made after login
 * only reaches the app after a relaunch, which is why several tests close and relaunch before
 * searching.
 */
package com.valdemex.android;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.device.AddDeviceActivity;
import com.valdemex.android.ui.activity.device.SearchDeviceActivity;
import com.valdemex.standin.brush.Toothbrush;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding and binding a toothbrush (J25–J29), from the app's start. */
public class BindTest extends JobTest {

    /**
     * The same brush MAC in both forms: without colons as sent to the server and used in
     * advertised names, with colons as shown on screen.
     */
    private static final String SUFFIX = "A1B2C3D4E5F6";
    private static final String MAC = "A1:B2:C3:D4:E5:F6";

    /** The phone's location: GPS on or off, and the app's location permission granted before or not. */
    private void location(boolean gps, boolean granted) {
        LocationManager lm = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // Permission is only ever granted here, so false means not granted beforehand rather than
        // denied.
        if (granted) {
            shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** Home "+" → the search screen, which scans at once (location allowed) until its 15 s timeout. */
    private void search() {
        host.click(R.id.home_iv_add);
        host.current(SearchDeviceActivity.class);
        // Idling the full 15 s lets the scan end, so both lists are final when the caller reads
        // them.
        host.idleFor(15000);
    }

    /** Taps a row of the scanned list, then waits for the MAC query of the add screen. */
    private AddDeviceActivity pick(int row) {
        ListView list = host.view(R.id.search_device_scan_listView);
        list.getChildAt(row).performClick();
        AddDeviceActivity add = host.waitFor(AddDeviceActivity.class);
        // loadingGone reads the most recent dialog, so this wait assumes the loading dialog is the
        // last one shown.
        host.waitFor(this::loadingGone);
        return add;
    }

    /** A finger's tap on a row of a list: down and up at the row's middle. */
    private void touch(ListView list, int position) {
        // Children are indexed from the first visible row, so the adapter position is turned into
        // a child index; a real touch is used because a ListView only fires item clicks on touch
        // for rows its adapter reports as enabled.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one down time, with up 50 ms later, so the list sees a single
            // short tap at the row's centre.
            MotionEvent event = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // The idle lets the list's click handling, which is posted rather than run inside the
        // touch, take place.
        host.idleFor(500);
    }

    private boolean loadingGone() {
        // A dialog must already have been shown, since the latest one is read without a null
        // check.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    /** A second account that owns the brush, made through the server's endpoints: {uid, token, productId}. */
    private String[] otherOwner() {
        register("13800000002", PW);
        // The second account logs in through the endpoint to get its id and token from the data
        // object.
        JsonObject user = new JsonParser().parse(call("/v1/user/login",
                json("{\"tel\":\"13800000002\",\"passwd\":\"" + md5(PW) + "\"}"))).getAsJsonObject().getAsJsonObject("data");
        String uid = user.get("id").getAsString();
        String token = user.get("token").getAsString();
        // The brush is added as isBelong 2 with full product details, which makes this account its
        // owner in the later checks; the reply's data is the new product's id.
        String added = call("/v1/product/add", token, json("{\"userId\":\"" + uid + "\",\"isBelong\":2,\"mac\":\"" + SUFFIX
                + "\",\"name\":\"T20GS\",\"type\":\"RMST201908\",\"version\":\"V1.0.0\",\"splash\":1}"));
        return new String[]{uid, token, new JsonParser().parse(added).getAsJsonObject().get("data").getAsString()};
    }

    private JsonObject link(String uid) {
        // The server list is read again on each pass, and the first link for the user is returned,
        // or null.
        for (int i = 0; i < host.server.list("links").size(); i++) {
            JsonObject l = host.server.list("links").get(i).getAsJsonObject();
            if (l.get("userId").getAsString().equals(uid)) {
                return l;
            }
        }
        return null;
    }

    @Test
    public void j25ScanAsksForLocationThenListsOnlyBrushesNotYetStored() {
        Toothbrush stored = ownBrush("RMST201908", SUFFIX);
        // A second brush of a known type and one with the unknown code XX000000 are also in range.
        Toothbrush.install("RMST201911", "B1B2C3D4E5F6");
        Toothbrush.install("XX000000", "C1C2C3D4E5F6");
        location(false, false);
        host.click(R.id.home_iv_add);
        SearchDeviceActivity search = host.current(SearchDeviceActivity.class);
        // Opening the search asks for fine location first; the grant is given in the shadow and
        // passed back by calling onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        // Permission alone is not enough: with GPS off a dialog asks for location, and its
        // positive button opens the system location settings.
        assertTrue(host.screenText(), host.screenText().contains("[dialog]提示 | 当前设备连接需要定位权限"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // host.external records intents sent outside the app; the last one must be the location
        // settings action.
        Intent settings = host.external.get(host.external.size() - 1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        location(true, true);
        // Coming back from settings, even with RESULT_CANCELED, starts the scan once GPS is on.
        shadowOf(search).receiveResult(settings, Activity.RESULT_CANCELED, null);
        host.settle();
        assertTrue(host.screenText(), host.screenText().contains("正在扫描蓝牙设备中,请稍后...") && host.screenText().endsWith("| 正在扫描 |"));
        host.idleFor(15000);
        String screen = host.screenText();
        // The stored brush shows in the stored list by model name and colon MAC; the scan list
        // shows only the in-range brush of a known type that is not stored, by full advertised
        // name and colon MAC, leaving out the stored brush and the unknown type.
        assertTrue(screen, screen.contains("我的设备 | T20GS | " + stored.getMac() + " | 蓝牙设备扫描完成... | RMST201911B1B2C3D4E5F6 | B1:B2:C3:D4:E5:F6 | 重新扫描"));
        assertFalse(screen, screen.contains("RMST201908A1B2") || screen.contains("XX000000"));
    }

    @Test
    public void j25AScanThatFindsNothingSaysSo() {
        // The BLE feature and an enabled adapter are set, and no brush is installed, so the scan
        // runs and finds nothing.
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        location(true, true);
        loggedIn();
        host.click(R.id.home_iv_add);
        assertTrue(host.screenText(), host.screenText().contains("正在扫描蓝牙设备中,请稍后... | 正在扫描"));
        host.idleFor(15000);
        assertTrue(host.screenText(), host.screenText().endsWith("暂无设备... | 重新扫描 |"));
    }

    @Test
    public void j26APickedNewBrushCanOnlyBeBoundNotAdded() {
        Toothbrush brush = Toothbrush.install("RMST201908", SUFFIX);
        location(true, true);
        loggedIn();
        search();
        AddDeviceActivity add = pick(0);
        // Flag 0 on the add screen's intent marks a brush picked from the scan list; the
        // stored-list path in the j27 tests gives 1.
        assertEquals(0, add.getIntent().getFlags());
        assertTrue(host.screenText(), host.screenText().contains("添加设备 | 已找到设备 | " + MAC));
        // For a brush nobody owns the add button is not clickable, yet a click through host still
        // brings the can-only-bind toast, and nothing is stored or connected.
        assertFalse(host.view(R.id.add_device_tv_add_device).isClickable());
        host.click(R.id.add_device_tv_add_device);
        assertEquals("该设备未被绑定,只能绑定该设备", toast());
        assertEquals(0, host.server.list("products").size());
        assertFalse(brush.isConnected());
    }

    @Test
    public void j27AStoredAddedBrushIsUpgradedToBound() {
        Toothbrush brush = Toothbrush.install("RMST201908", SUFFIX);
        location(true, true);
        loggedIn();
        UserBean me = LitePal.findFirst(UserBean.class);
        // Another account owns the brush and this account adds it as a viewer (isBelong 1) through
        // the endpoint; the relaunch then loads it into LitePal.
        String[] other = otherOwner();
        call("/v1/product/add", me.getToken(), json("{\"userId\":\"" + me.getUid() + "\",\"isBelong\":1,\"mac\":\"" + SUFFIX + "\"}"));
        host.close().launch().idleFor(3000);
        host.waitFor(() -> LitePal.findFirst(ProductInfoBean.class) != null);
        search();
        // While the other account still owns it, the stored row is not marked for upgrade and a
        // tap on it leaves the search screen open.
        assertFalse(host.screenText(), host.screenText().contains("待升级"));
        touch(host.view(R.id.search_device_bind_listView), 0);
        host.current(SearchDeviceActivity.class);
        host.back();
        // Once the owner unbinds through the PATCH endpoint, a new search enables the stored row
        // and marks it for upgrade, and a tap opens the add screen with flag 1.
        patch("/v1/pg/unbind", other[1], "[{\"productId\":\"" + other[2] + "\",\"userId\":\"" + other[0] + "\"}]");
        search();
        ListView stored = host.view(R.id.search_device_bind_listView);
        host.waitFor(() -> stored.getAdapter().isEnabled(0));
        assertTrue(host.screenText(), host.screenText().contains("T20GS | " + MAC + " | 待升级"));
        touch(stored, 0);
        assertEquals(1, host.current(AddDeviceActivity.class).getIntent().getFlags());
        host.waitFor(this::loadingGone);
        // Binding there makes this account the owner: the local and server isBelong become 2, the
        // product's owner is this uid, and the brush's clock has been set.
        host.click(R.id.add_device_tv_bind_device);
        host.waitFor(MainActivity.class);
        assertEquals(2, LitePal.findFirst(ProductInfoBean.class).getIsBelong());
        assertEquals(2, link(me.getUid()).get("isBelong").getAsInt());
        assertEquals(me.getUid(), host.server.list("products").get(0).getAsJsonObject().get("owner").getAsString());
        assertTrue(brush.getClock() > 0);
    }

    @Test
    public void j27OnlyTheStoredBrushAwaitingItsUpgradeTakesATap() {
        location(true, true);
        loggedIn();
        UserBean me = LitePal.findFirst(UserBean.class);
        String[] other = otherOwner();
        // The other account also owns the B1B2C3D4E5F6 brush, this account adds both brushes as a
        // viewer, and only the owner of SUFFIX unbinds.
        call("/v1/product/add", other[1], json("{\"userId\":\"" + other[0] + "\",\"isBelong\":2,\"mac\":\"B1B2C3D4E5F6"
                + "\",\"name\":\"T16GS\",\"type\":\"RMST201911\",\"version\":\"V1.0.0\",\"splash\":1}"));
        for (String mac : new String[]{SUFFIX, "B1B2C3D4E5F6"}) {
            call("/v1/product/add", me.getToken(), json("{\"userId\":\"" + me.getUid() + "\",\"isBelong\":1,\"mac\":\"" + mac + "\"}"));
        }
        patch("/v1/pg/unbind", other[1], "[{\"productId\":\"" + other[2] + "\",\"userId\":\"" + other[0] + "\"}]");
        host.close().launch().idleFor(3000);
        host.waitFor(() -> LitePal.findAll(ProductInfoBean.class).size() == 2);
        search();
        ListView stored = host.view(R.id.search_device_bind_listView);
        // The row order is not fixed, so the row awaiting upgrade is found from the MAC of adapter
        // item 0.
        int awaiting = SUFFIX.equals(((ProductInfoBean) stored.getAdapter().getItem(0)).getMac()) ? 0 : 1;
        // A touch on the brush still held by its owner leaves the search open; a touch on the one
        // awaiting upgrade opens the add screen.
        touch(stored, 1 - awaiting);
        host.current(SearchDeviceActivity.class);
        touch(stored, awaiting);
        host.current(AddDeviceActivity.class);
    }

    @Test
    public void leavingTheSearchWhileAnIconIsOnItsWayKeepsTheAppRunning() {
        ownBrush("RMST201908", SUFFIX);
        location(true, true);
        // no icon kept for the stored T20GS (type plus colour 0): the search list fetches it
        host.app().getSharedPreferences("spUtils", Context.MODE_PRIVATE).edit().remove("RMST2019080").commit();
        // The clicks run while this test holds host.server's monitor, so any server work that
        // locks on the same object waits until after the back press; afterwards the app must be on
        // the main screen.
        synchronized (host.server) {
            host.click(R.id.home_iv_add);
            host.current(SearchDeviceActivity.class);
            host.view(R.id.top_bar_iv_return).performClick();
        }
        host.settle();
        host.current(MainActivity.class);
    }

    @Test
    public void j28ABrushOwnedByAnotherCanOnlyBeAddedAsViewer() {
        Toothbrush brush = Toothbrush.install("RMST201908", SUFFIX);
        location(true, true);
        loggedIn();
        otherOwner();
        search();
        pick(0);
        // With another owner, binding is refused with a toast and the brush stays unconnected,
        // while adding as a viewer returns to main and shows the brush as added.
        host.click(R.id.add_device_tv_bind_device);
        assertEquals("该设备已被绑定,只能添加该设备", toast());
        assertFalse(brush.isConnected());
        host.click(R.id.add_device_tv_add_device);
        host.waitFor(MainActivity.class);
        host.idleFor(1000);
        assertTrue(host.screenText(), host.screenText().contains("T20GS | 已添加"));
        UserBean me = LitePal.findFirst(UserBean.class);
        // The link is isBelong 1, and adding as a viewer sent the brush no frames.
        assertEquals(1, link(me.getUid()).get("isBelong").getAsInt());
        assertEquals(0, brush.getReceived().size());
    }

    @Test
    public void j29BindAScannedBrushFromAFreshAccount() {
        Toothbrush brush = Toothbrush.install("RMST201908", SUFFIX);
        brush.setBattery(57);
        long now = System.currentTimeMillis() / 1000;
        // Three records are placed 3, 2 and 1 hours ago, with the third value 100 + i: i = 1 gives
        // time now − 3600 and 101.
        for (int i = 3; i > 0; i--) {
            brush.addRecord(now - i * 3600, 5, 100 + i, 120);
        }
        location(true, true);
        loggedIn();
        search();
        pick(0);
        host.click(R.id.add_device_tv_bind_device);
        host.waitFor(MainActivity.class);
        // The history upload and the bound label both come after the return to main, so each is
        // waited for.
        host.waitFor(() -> host.server.list("history").size() > 0);
        host.waitFor(() -> host.screenText().contains("T20GS | 已绑定"));
        assertTrue(host.screenText(), host.screenText().contains("T20GS | 已绑定"));
        StringBuilder cmds = new StringBuilder();
        for (byte[] frame : brush.getReceived()) {
            // Only frame[1] of each frame the brush received is collected, in the order received.
            cmds.append(frame[1]).append(' ');
        }
        assertEquals("2 1 10 6 ", cmds.toString());
        // The brush clock is compared with now minus a fixed offset and may differ by less than
        // 120 s.
        assertTrue(Math.abs(brush.getClock() - (now - 946656000)) < 120);
        JsonObject product = host.server.list("products").get(0).getAsJsonObject();
        assertEquals(LitePal.findFirst(UserBean.class).getUid(), product.get("owner").getAsString());
        // The server product must carry the type code, model name, version, the battery of 57 and
        // the brush's head start value as remainTime.
        assertEquals("RMST201908 T20GS V1.0.0 57 " + brush.getHeadStart(), product.get("type").getAsString() + " "
                + product.get("name").getAsString() + " " + product.get("version").getAsString() + " "
                + product.get("battery").getAsInt() + " " + product.get("remainTime").getAsInt());
        JsonArray history = host.server.list("history");
        assertEquals(3, history.size());
        // History keeps times in milliseconds: the record at now − 3600 s is the third entry, with
        // sec (now − 3600) × 1000 and duration 101.
        assertEquals((now - 3600) * 1000, history.get(2).getAsJsonObject().get("sec").getAsLong());
        assertEquals(101, history.get(2).getAsJsonObject().get("duration").getAsInt());
    }

    private void patch(String path, String token, String body) {
        // The token goes in the X-user-token header.
        Request request = new Request.Builder().url(host.server.baseUrl() + path).patch(json(body))
                .addHeader("X-user-token", token).build();
        try {
            // The test fails unless the reply contains status 200, and an IOException is rethrown
            // unchecked so that callers need no throws clause.
            assertTrue(new OkHttpClient().newCall(request).execute().body().string().contains("\"status\":200"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
