/*
 * Covers Main and its Home page for an account whose list holds two devices and one group. The
 * tests include tabs, back-to-exit, device icons, opening, renaming, deleting and moving devices,
 * removing devices from a group, and the rules of selection mode. They also cover the offline
 * launch and devices removed from the account elsewhere. Each test drives the UI through host,
 * then compares the screen text with the server's products and links lists, the LitePal
 * ProductInfoBean rows and SPUtils values. Asynchronous results such as icon downloads and server
 * answers are polled with waitFor before they are asserted.
 */
package com.valdemex.android;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.MoveCopyActivity;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.activity.device.SearchDeviceActivity;
import com.valdemex.android.ui.activity.group.ProductManagerActivity;
import com.valdemex.android.ui.activity.user.HomeSettingActivity;
import com.valdemex.android.utils.SPUtils;

import org.junit.Test;
import org.litepal.LitePal;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends DeviceListJobTest {

    @Test
    public void j9BluetoothOffIsAskedForTabsSwitchAndTwoBackPressesLeave() throws InterruptedException {
        // Declaring the BLE feature makes Main run its Bluetooth check. The last intent recorded
        // in host.external must be the system request to enable Bluetooth.
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        home();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.external.get(host.external.size() - 1).getAction());
        // The four main tab labels end the screen text.
        assertTrue(host.screenText().endsWith("首页 | 活动 | 商城 | 我的 |"));
        tab(R.id.main_tabLayout, 2);
        assertEquals(2, ((ViewPager) host.view(R.id.main_viewPager)).getCurrentItem());
        tab(R.id.main_tabLayout, 0);
        assertHomeShown();
        tab(R.id.main_tabLayout, 3);
        // The Me tab (index 3) shows the account's phone number as its name.
        assertEquals(TEL, host.<TextView>view(R.id.me_tv_name).getText().toString());
        tab(R.id.main_tabLayout, 0);
        assertHomeShown();
        tab(R.id.main_tabLayout, 3);
        tab(R.id.main_tabLayout, 1);
        ListView adverts = host.view(R.id.advert_listView);
        // The tab at index 1 fills its advert list asynchronously; two rows are expected.
        assertTrue(host.waitFor(() -> adverts.getChildCount() == 2));
        host.back();
        // The first back only shows the press-again toast. Sleeping 2100 ms of real time lets that
        // window lapse, so the second back warns again instead of leaving. The third back follows
        // at once and closes Main, so current() is null.
        assertEquals("再按一次退出程序", toast());
        Thread.sleep(2100);
        host.back();
        host.current(MainActivity.class);
        host.back();
        assertNull(host.current());
    }

    /** 首页 is the current page of Main, with its group tabs and the device list. */
    private void assertHomeShown() {
        // settle lets the pager finish switching before its current item is read.
        host.settle();
        assertEquals(0, ((ViewPager) host.view(R.id.main_viewPager)).getCurrentItem());
        TabLayout groups = host.view(R.id.home_tabLayout);
        // Two group tabs: index 0, and the one group, whose label lives in the tab's custom view.
        assertEquals(2, groups.getTabCount());
        assertEquals("理容护理", ((TextView) groups.getTabAt(1).getCustomView().findViewById(R.id.item_main_tab_text)).getText().toString());
        assertEquals("K6G", ((TextView) row(R.id.valdemex_listView, 0).findViewById(R.id.item_valdemex_list_tv_name)).getText().toString());
        assertEquals(2, host.<ListView>view(R.id.valdemex_listView).getCount());
    }

    @Test
    public void j10MyDevicesComeFromTheServerWithTheirIcons() {
        home();
        String screen = host.screenText();
        assertTrue(screen, screen.contains("罗曼 | 理容护理 | K6G | 已绑定 | T16GS | 已绑定 |"));
        assertEquals(2, LitePal.findAll(ProductInfoBean.class).size());
        // Loading the list sets this SPUtils flag. Once the icon download finishes, the key holds
        // the saved file's path, and that file must not be empty.
        assertTrue(SPUtils.getInstance().getBoolean("SP_KEY_IS_CONTAIN_GUGONG"));
        host.waitFor(() -> !SPUtils.getInstance().getString("RMST2019060").isEmpty());
        assertTrue(new File(SPUtils.getInstance().getString("RMST2019060")).length() > 0);
    }

    @Test
    public void j10AnIconThatCouldNotBeSavedIsFetchedAgain() {
        // a folder where the K6G's icon file goes: writing it fails
        File blocked = new File(Environment.getExternalStorageDirectory(), "RMST2019060.png");
        assertTrue(blocked.mkdirs());
        home();
        // While the folder blocks the path, neither the first load nor switching group tabs stores
        // a path.
        assertEquals("", SPUtils.getInstance().getString("RMST2019060"));
        tab(R.id.home_tabLayout, 1);
        assertEquals("", SPUtils.getInstance().getString("RMST2019060"));
        // Once the folder is removed, leaving the group list for Main fetches the icon again.
        // blocked.length() > 0 shows a real file now sits at that path.
        assertTrue(blocked.delete());
        host.click(R.id.home_iv_setting);
        host.back();
        host.current(MainActivity.class);
        host.waitFor(() -> !SPUtils.getInstance().getString("RMST2019060").isEmpty());
        assertTrue(blocked.length() > 0);
    }

    @Test
    public void j11TappingARowOpensTheDevice() {
        home();
        tap(R.id.valdemex_listView, 1);
        DeviceHomeActivity device = host.current(DeviceHomeActivity.class);
        // The tapped row's ProductInfoBean reaches DeviceHomeActivity as the parcelable extra
        // "data".
        assertEquals("T16GS", device.getIntent().<ProductInfoBean>getParcelableExtra("data").getName());
    }

    @Test
    public void j12RenameADevice() {
        home();
        // A long press enters selection with the pressed row already checked, so rename acts on
        // row 0.
        longPress(R.id.valdemex_listView, 0);
        host.click(R.id.pop_bottom_tv_rename);
        AlertDialog dialog = dialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("K6G", input.getText().toString());
        input.setText("卧室牙刷");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> "修改成功".equals(toast()));
        // The new name must reach the server's first product, the list row and the stored row.
        assertEquals("卧室牙刷", host.server.list("products").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(host.screenText().contains("卧室牙刷 | 已绑定 | T16GS"));
        assertEquals("卧室牙刷", LitePal.where("uid = ?", k6g).find(ProductInfoBean.class).get(0).getName());
    }

    @Test
    public void j13DeleteDevices() {
        home();
        longPress(R.id.valdemex_listView, 0);
        // In selection mode a tap adds row 1 to the already checked row 0, so both devices are
        // deleted.
        tap(R.id.valdemex_listView, 1);
        host.click(R.id.pop_bottom_tv_delete);
        AlertDialog dialog = dialog();
        assertTrue(host.screenText().contains("是否删除设备"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> LitePal.findAll(ProductInfoBean.class).size() == 0);
        // The server's links list ends up empty.
        assertEquals(0, host.server.list("links").size());
        host.idleFor(100);
        assertTrue(host.screenText(), host.screenText().contains("暂无设备，点击添加"));
        // The empty view acts as an add button that opens the device search.
        host.click(R.id.valdemex_list_empty);
        host.current(SearchDeviceActivity.class);
    }

    @Test
    public void j14MoveOpensMoveCopyWithTheSelection() {
        home();
        longPress(R.id.valdemex_listView, 1);
        host.click(R.id.pop_bottom_tv_remove);
        // Only the checked row is passed to MoveCopyActivity, as the parcelable list extra "bind".
        List<ProductInfoBean> bind = host.current(MoveCopyActivity.class).getIntent().getParcelableArrayListExtra("bind");
        assertEquals(1, bind.size());
        assertEquals("T16GS", bind.get(0).getName());
    }

    @Test
    public void j15AGroupTabShowsItsDevices() {
        home();
        tab(R.id.home_tabLayout, 1);
        // Group tab 1 moves Home's inner pager to page 1, which lists the group's one device.
        assertEquals(1, ((ViewPager) host.view(R.id.home_viewPager)).getCurrentItem());
        String screen = host.screenText();
        assertTrue(screen, screen.contains("理容护理 | 1个设备 | K6G | 已绑定"));
    }

    @Test
    public void j16RemoveDevicesFromAGroup() {
        home();
        tab(R.id.home_tabLayout, 1);
        longPress(R.id.group_listView, 0);
        host.click(R.id.pop_bottom_tv_delete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> host.screenText().contains("理容护理 | 0个设备"));
        // Removal sets groupId to an empty string on both the server link and the stored row.
        assertEquals("", link(k6g).get("groupId").getAsString());
        assertEquals("", LitePal.where("uid = ?", k6g).find(ProductInfoBean.class).get(0).getGroupId());
    }

    @Test
    public void j17To19TheHomeIconsAndMeMyDevicesOpenTheirScreens() {
        // Each icon opens its screen and back returns. Opening the group list, from Home or from
        // Me, finishes Main, so after back a new MainActivity is the current one.
        MainActivity main = home();
        host.click(R.id.home_tv_account);
        host.current(HomeSettingActivity.class);
        host.back();
        host.click(R.id.home_iv_add);
        host.current(SearchDeviceActivity.class);
        host.back();
        host.click(R.id.home_iv_setting);
        host.current(ProductManagerActivity.class);
        assertTrue(main.isDestroyed());
        host.back();
        main = host.current(MainActivity.class);
        tab(R.id.main_tabLayout, 3);
        host.click(R.id.me_rl_product_manager);
        host.current(ProductManagerActivity.class);
        assertTrue(main.isDestroyed());
    }

    @Test
    public void offlineTheListComesFromTheStoredDevices() {
        home();
        // The app is closed and the network cut before relaunch. Firing the splash video's
        // completion listener by hand moves on to Main.
        host.close();
        offline();
        host.launch();
        shadowOf((VideoView) host.view(R.id.splash_videoView)).getOnCompletionListener().onCompletion(null);
        host.waitFor(MainActivity.class);
        host.waitFor(() -> host.app().getString(R.string.net_error).equals(toast()));
        // With the server unreachable, the net-error toast shows and the list comes from the rows
        // stored by the earlier online run.
        assertTrue(host.screenText(), host.screenText().contains("K6G | 已绑定 | T16GS | 已绑定 |"));
    }

    @Test
    public void selectionNeedsCheckedDevicesAndRenameExactlyOne() {
        home();
        longPress(R.id.valdemex_listView, 0);
        // The bottom mask marks selection mode. Tapping row 0 again unchecks it and leaves nothing
        // selected.
        assertEquals(View.VISIBLE, host.view(R.id.main_bottom_mask).getVisibility());
        tap(R.id.valdemex_listView, 0);
        host.click(R.id.pop_bottom_tv_delete);
        // With nothing selected, delete and move ask for a device, while rename says only one may
        // be chosen. Rename answers the same way when two are selected.
        assertEquals("请选择设备", toast());
        host.click(R.id.pop_bottom_tv_rename);
        assertEquals("只能选择一个", toast());
        host.click(R.id.pop_bottom_tv_remove);
        assertEquals("请选择设备", toast());
        tap(R.id.valdemex_listView, 0);
        tap(R.id.valdemex_listView, 1);
        host.click(R.id.pop_bottom_tv_rename);
        assertEquals("只能选择一个", toast());
        host.click(R.id.pop_top_tv_finish);
        // Finish leaves selection mode, and a tap then opens the device instead of toggling it.
        assertEquals(View.GONE, host.view(R.id.main_bottom_mask).getVisibility());
        tap(R.id.valdemex_listView, 0);
        host.current(DeviceHomeActivity.class);
    }

    @Test
    public void renamingAnAddedDeviceShowsTheNotice() {
        // With home(true) the list also shows T20G as added, at row 2.
        home(true);
        String screen = host.screenText();
        assertTrue(screen, screen.contains("T20G | 已添加"));
        longPress(R.id.valdemex_listView, 2);
        host.click(R.id.pop_bottom_tv_rename);
        AlertDialog dialog = dialog();
        // Rename on an added device opens a notice dialog with no input view. Confirming closes it
        // and the server's name stays the same.
        assertNull(shadowOf(dialog).getView());
        assertTrue(host.screenText().contains(host.app().getString(R.string.no_belong_dialog)));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("T20G", host.server.list("products").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void inAGroupASecondLongPressLeavesSelectionAndRenameWorks() {
        home();
        tab(R.id.home_tabLayout, 1);
        // On a group page a second long press leaves selection mode. A third enters it again with
        // the row checked, and rename works from there.
        longPress(R.id.group_listView, 0);
        assertEquals(View.VISIBLE, host.view(R.id.main_bottom_mask).getVisibility());
        longPress(R.id.group_listView, 0);
        assertEquals(View.GONE, host.view(R.id.main_bottom_mask).getVisibility());
        longPress(R.id.group_listView, 0);
        host.click(R.id.pop_bottom_tv_rename);
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText("浴室牙刷");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        host.waitFor(() -> host.screenText().contains("理容护理 | 1个设备 | 浴室牙刷"));
        assertEquals("浴室牙刷", host.server.list("products").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** Both devices are removed from the account on another phone: back on Home, the list is empty. */
    @Test
    public void devicesRemovedElsewhereLeaveTheList() throws Exception {
        home();
        // Unbinds both devices through the server's API using the app's stored token, so the app
        // itself plays no part in the change.
        Request unbind = new Request.Builder().url(host.server.baseUrl() + "/v1/pg/unbind")
                .addHeader("X-user-token", LitePal.findFirst(UserBean.class).getToken())
                .patch(RequestBody.create(MediaType.parse("application/json"), "[{\"productId\":\"" + k6g + "\",\"userId\":\""
                        + uid + "\"},{\"productId\":\"" + t16 + "\",\"userId\":\"" + uid + "\"}]")).build();
        // Only the call's effect matters; closing the response releases it.
        new OkHttpClient().newCall(unbind).execute().close();
        // Opening the add screen and coming back makes Main refresh. Both devices then drop out of
        // LitePal and off the screen.
        host.click(R.id.home_iv_add).back();
        assertTrue(host.waitFor(() -> LitePal.findAll(ProductInfoBean.class).isEmpty()));
        assertTrue(host.screenText(), host.screenText().contains("暂无设备，点击添加"));
    }
}
