/*
 * Exercises the group screens reached from Home: the group list with swipe-to-delete, the add/edit
 * screen with its device list, name dialog and type picker, and the move screen that files
 * selected devices into a group. After each action three places must agree: the server's groups
 * and links lists, the LitePal GroupBean and ProductInfoBean rows, and the visible screen text.
 * save() waits for a stored group with the given name, so it only follows a name() that the server
 * should accept. homeTabs() ends on Main, so it comes last in a test.
 */
package com.valdemex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.MoveCopyActivity;
import com.valdemex.android.ui.activity.group.AddProductActivity;
import com.valdemex.android.ui.activity.group.ProductManagerActivity;
import com.valdemex.android.ui.activity.group.SelectProductTypeActivity;
import com.valdemex.android.ui.activity.user.LoginActivity;

import org.junit.Test;
import org.litepal.LitePal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTest extends DeviceListJobTest {

    /** Log in → Home → the settings icon: the group list. */
    private void groups() {
        // The 100 ms idle lets ProductManagerActivity come up before current() asserts it.
        home();
        host.click(R.id.home_iv_setting);
        host.idleFor(100);
        host.current(ProductManagerActivity.class);
    }

    private String screen() {
        return host.screenText();
    }

    /**
     * Reads the server's group list in its stored order. In these tests index 0 is the group
     * present from the start, and index 1 is one a test added.
     */
    private JsonObject group(int index) {
        return host.server.list("groups").get(index).getAsJsonObject();
    }

    /**
     * Types text into the name dialog's EditText view and confirms it. An empty text is still
     * submitted, and the server then rejects it.
     */
    private void name(String text) {
        host.click(R.id.add_product_tv_name);
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * position is the 0-based cell in the type grid, and the stored icon is position + 1. Cell 3
     * saves icon "4" and cell 6 saves "7"; a group saved without a pick gets "1".
     */
    private void pickType(int position) {
        host.click(R.id.add_product_rl_icon);
        host.current(SelectProductTypeActivity.class);
        host.idleFor(100);
        GridView grid = host.view(R.id.select_product_type_gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
        host.settle();
    }

    /** Saves; the screen closes 300 ms after the answer, once the stored groups hold this name. */
    private void save(String name) {
        host.click(R.id.top_bar_tv_right);
        // Polls LitePal rather than the toast, so the wait only ends once the group has been
        // stored locally under this name.
        host.waitFor(() -> LitePal.where("name = ?", name).findFirst(GroupBean.class) != null);
        host.idleFor(300);
    }

    /** Back on Main: the Home tabs' texts. */
    private String homeTabs() {
        // Back from the group list returns to Main. The 500 ms idle lets Home rebuild its tabs
        // before the text is read, so a group added or renamed in the test shows up.
        host.back();
        host.current(MainActivity.class);
        host.idleFor(500);
        return screen();
    }

    @Test
    public void j20SeeAndDeleteGroups() {
        groups();
        // Starting state: one group, listed with its delete action.
        assertTrue(screen(), screen().contains("产品系管理 | 添加 | 理容护理 | 删除 |"));
        // The swipe scrolls row 0 sideways (scrollX > 0) to reveal the delete view, which is then
        // clicked directly.
        swipeLeft(R.id.product_manager_listView, 0);
        assertTrue(row(R.id.product_manager_listView, 0).getScrollX() > 0);
        row(R.id.product_manager_listView, 0).findViewById(R.id.item_product_list_tv_delete).performClick();
        host.waitFor(() -> "删除成功".equals(toast()));
        assertEquals(0, host.server.list("groups").size());
        assertEquals(0, LitePal.findAll(GroupBean.class).size());
        // Deleting the group leaves the device with uid k6g stored, with groupId set to an empty
        // string.
        assertEquals("", LitePal.where("uid = ?", k6g).find(ProductInfoBean.class).get(0).getGroupId());
        host.idleFor(100);
        assertEquals("产品系管理 | 添加 |", screen());
        assertTrue(homeTabs().contains("罗曼 | K6G | 已绑定 | T16GS | 已绑定 |"));
    }

    @Test
    public void j21CreateAGroupWithChosenDevices() {
        groups();
        host.click(R.id.top_bar_tv_right);
        host.current(AddProductActivity.class);
        // A new group starts with the first type and lists both of the account's devices. Tapping
        // row 1 selects that device for the group.
        assertTrue(screen(), screen().contains("口腔护理 | 已添加2台设备 | K6G | T16GS"));
        tap(R.id.add_product_listView, 1);
        name("客厅");
        save("客厅");
        assertTrue(screen(), screen().contains("理容护理 | 删除 | 客厅 | 删除 |"));
        // The created group is second in the server list. Its icon is the default "1", and t16's
        // link now carries its id.
        JsonObject created = group(1);
        assertEquals("客厅", created.get("name").getAsString());
        assertEquals("1", created.get("icon").getAsString());
        assertEquals(created.get("id").getAsString(), link(t16).get("groupId").getAsString());
        assertTrue(homeTabs().contains("罗曼 | 理容护理 | 客厅 |"));
    }

    @Test
    public void j22EditAGroup() {
        groups();
        // Tapping an existing group opens the same add screen, filled with that group's name and
        // device count.
        tap(R.id.product_manager_listView, 0);
        host.current(AddProductActivity.class);
        assertTrue(screen(), screen().contains("理容护理 | 已添加2台设备"));
        tap(R.id.add_product_listView, 1);
        // Picking type 3 leaves the old name in place; only name() changes it.
        pickType(3);
        assertTrue(screen(), screen().contains("理容护理 | 已添加2台设备"));
        name("卫浴");
        save("卫浴");
        host.current(ProductManagerActivity.class);
        assertEquals("卫浴", group(0).get("name").getAsString());
        assertEquals("4", group(0).get("icon").getAsString());
        assertEquals(group(0).get("id").getAsString(), link(t16).get("groupId").getAsString());
        assertTrue(homeTabs().contains("罗曼 | 卫浴 |"));
        tab(R.id.home_tabLayout, 1);
        // The group's tab now counts two devices: the one it held and the one just added.
        assertTrue(screen(), screen().contains("卫浴 | 2个设备 | K6G | 已绑定 | T16GS | 已绑定"));
    }

    @Test
    public void j23PickTheTypeIcon() {
        groups();
        host.click(R.id.top_bar_tv_right);
        host.click(R.id.add_product_rl_icon);
        host.current(SelectProductTypeActivity.class);
        // The picker's labels appear in grid order. Back leaves without choosing.
        assertTrue(screen(), screen().contains("口腔护理 | 理容护理 | 美容护理 | 美发护理 | 个人用品 | 家庭用品 | 生活护理"));
        host.back();
        pickType(4);
        // With no name typed, the name row shows the picked type's label. Once a name is entered,
        // a later pick keeps the name but still sets the icon, which ends as "7" from cell 6.
        assertTrue(screen(), screen().contains("个人用品 | 已添加"));
        name("阳台");
        pickType(6);
        assertTrue(screen(), screen().contains("阳台 | 已添加"));
        save("阳台");
        assertEquals("7", group(1).get("icon").getAsString());
    }

    @Test
    public void j24MoveSelectedDevicesIntoAGroup() {
        home();
        // A long press starts selection with row 1 checked. Tapping group 0 on the move screen
        // links that device to the group and returns to Main with the bound toast.
        longPress(R.id.valdemex_listView, 1);
        host.click(R.id.pop_bottom_tv_remove);
        host.current(MoveCopyActivity.class);
        assertTrue(screen(), screen().contains("移动 | 理容护理"));
        tap(R.id.move_copy_listView, 0);
        host.waitFor(MainActivity.class);
        assertEquals("绑定成功", toast());
        assertEquals(group(0).get("id").getAsString(), link(t16).get("groupId").getAsString());
        tab(R.id.home_tabLayout, 1);
        assertTrue(screen(), screen().contains("理容护理 | 2个设备"));
    }

    @Test
    public void offlineNothingIsMovedSavedOrDeleted() {
        home();
        longPress(R.id.valdemex_listView, 1);
        host.click(R.id.pop_bottom_tv_remove);
        // Going offline after the move screen has opened makes the move, save and delete below all
        // fail. Move and delete show R.string.not_net, save shows R.string.net_error, and each
        // screen stays where it was.
        offline();
        tap(R.id.move_copy_listView, 0);
        assertEquals(host.app().getString(R.string.not_net), toast());
        host.current(MoveCopyActivity.class);
        host.back();
        host.click(R.id.home_iv_setting);
        // The first right-button tap opens the add screen; the second tries to save it.
        host.click(R.id.top_bar_tv_right);
        host.click(R.id.top_bar_tv_right);
        assertEquals(host.app().getString(R.string.net_error), toast());
        host.current(AddProductActivity.class);
        host.back();
        swipeLeft(R.id.product_manager_listView, 0);
        row(R.id.product_manager_listView, 0).findViewById(R.id.item_product_list_tv_delete).performClick();
        host.idleFor(100);
        assertEquals(host.app().getString(R.string.not_net), toast());
        // The list screen shows no rows, while the server and the store each still hold one group
        // and t16's link has no group.
        assertEquals("产品系管理 | 添加 |", screen());
        assertEquals(1, host.server.list("groups").size());
        assertEquals(1, LitePal.findAll(GroupBean.class).size());
        assertEquals("", link(t16).get("groupId").getAsString());
    }

    @Test
    public void theServerSaysNoToAnEmptyNameAndToASessionEndedElsewhere() {
        groups();
        host.click(R.id.top_bar_tv_right);
        // The empty name goes to the server, which answers with the parameter-error toast. The
        // screen stays open and the store still holds one group.
        name("");
        host.click(R.id.top_bar_tv_right);
        host.waitFor(() -> "参数错误".equals(toast()));
        host.current(AddProductActivity.class);
        assertEquals(1, LitePal.findAll(GroupBean.class).size());
        host.back();
        // logIn(TEL) starts another session for the account. The next delete is answered with the
        // logged-in-elsewhere toast and the app moves to login. The local groups are cleared,
        // while the server keeps its one group.
        logIn(TEL);
        swipeLeft(R.id.product_manager_listView, 0);
        row(R.id.product_manager_listView, 0).findViewById(R.id.item_product_list_tv_delete).performClick();
        host.waitFor(LoginActivity.class);
        assertEquals("账号已在其他设备登录", toast());
        assertEquals(1, host.server.list("groups").size());
        assertEquals(0, LitePal.findAll(GroupBean.class).size());
    }

    /** Opened with the login flag off, the move screen shows no groups instead of crashing. */
    @Test
    public void moveLoggedOutListsNoGroups() {
        // Starts the move screen directly, with no login step before it.
        host.start(new Intent(host.app(), MoveCopyActivity.class));
        host.current(MoveCopyActivity.class);
        assertTrue(screen(), screen().contains("移动 | 暂无产品系"));
    }
}
