/*
 * Drives the Me tab and Main's activity and mall lists from a logged-in start, then reads the
 * outcome back from the screen, the test server's records, SPUtils and LitePal. Each test reaches
 * Main through loggedIn, picks a tab with tab, and works the screens through host clicks, typing
 * and settle calls. Dialogs are answered with confirm, and web pages are checked with lastUrl. The
 * only state shared across tests is the three update system properties: the app-update test sets
 * them and an @After method clears them.
 */
package com.valdemex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.VersionAndSaleActivity;
import com.valdemex.android.ui.activity.WebActivity;
import com.valdemex.android.ui.activity.device.SearchDeviceActivity;
import com.valdemex.android.ui.activity.group.ProductManagerActivity;
import com.valdemex.android.ui.activity.user.LoginActivity;
import com.valdemex.android.ui.activity.user.QuestionFeedBackActivity;
import com.valdemex.android.ui.activity.user.UserInfoActivity;
import com.valdemex.android.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends JobTest {

    /**
     * Runs after every test so that an update offer set by the app-update test cannot reach a
     * later test. noUpdateOnOfferSaysTheAppIsUpToDate relies on all three being unset, and JUnit
     * does not promise to run tests in the order of the file.
     */
    @After
    public void noUpdateOnOffer() {
        System.clearProperty("pgyer.update.url");
        System.clearProperty("pgyer.update.version");
        System.clearProperty("pgyer.update.note");
    }

    /** Taps a bottom tab of Main: 1 活动, 2 商城, 3 我的. */
    private void tab(int index) {
        // The click goes to the parent of the tab's custom view rather than to the custom view
        // itself. settle then lets the switch finish before the caller reads the screen.
        TabLayout tabs = host.view(R.id.main_tabLayout);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        host.settle();
    }

    /**
     * Logs in and opens the Me tab (index 3), which is where most tests here start.
     */
    private void me() {
        loggedIn();
        tab(3);
    }

    /** Shows the list of the tab, checks its pictures came from the server, then taps each item. */
    private void browse(int tab, int listId, String firstTitle, String firstUrl, String secondTitle, String secondUrl) {
        // A null URL marks an item whose tap should leave Main on screen instead of opening
        // WebActivity, as the second activity item does. The list must show exactly two rows, and
        // each row's picture must have a drawable before any tap, so the taps run against a fully
        // loaded list.
        loggedIn();
        tab(tab);
        ListView list = host.view(listId);
        // waitFor returns whether the condition came true, so assertTrue stops the test here
        // instead of letting it go on with an empty list.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            ImageView picture = list.getChildAt(i).findViewById(R.id.item_advert_list_iv_ad);
            assertTrue("picture " + i, host.waitFor(() -> picture.getDrawable() != null));
        }
        String[][] expected = {{firstTitle, firstUrl}, {secondTitle, secondUrl}};
        for (int i = 0; i < 2; i++) {
            // Position and id are both passed as i, so the first row is item 0 and the second is
            // item 1.
            list.performItemClick(list.getChildAt(i), i, i);
            host.settle();
            if (expected[i][1] == null) {
                host.current(MainActivity.class);
                continue;
            }
            WebActivity web = host.current(WebActivity.class);
            // The web screen's text is only its title followed by " |", which is how
            // host.screenText ends each text in the asserts here.
            assertEquals(expected[i][0] + " |", host.screenText());
            assertEquals(expected[i][1], lastUrl(web));
            host.click(R.id.top_bar_iv_return);
            host.current(MainActivity.class);
        }
    }

    /**
     * Presses the positive button of the latest dialog, which must be a support AlertDialog or the
     * cast fails; settle lets the button's work run.
     */
    private void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /**
     * Finds the WebView under the web screen's root layout and returns the URL last loaded into
     * it, as Robolectric's shadow records it.
     */
    private static String lastUrl(Activity web) {
        WebView view = findWebView(web.findViewById(R.id.web_ll_root));
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Depth-first search. A WebView is returned as it is; otherwise the children are searched in
     * order, and the loop stops at the first match. The result is null when there is no WebView.
     */
    private static WebView findWebView(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findWebView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void activitiesTabListsTheServersFirstListAndOpensATappedItem() {
        // The first activity item opens its page; the second has a null URL, so its tap must keep
        // Main on screen.
        browse(1, R.id.advert_listView, "新用户刷牙打卡活动", "https://www.example.com/activity/101", "刷头更换提醒", null);
    }

    @Test
    public void mallTabListsTheServersSecondListAndOpensATappedItem() {
        // Both mall items open a page, so both taps must reach WebActivity with their own URL.
        browse(2, R.id.mall_listView, "替换刷头(4支装)", "https://www.example.com/mall/201", "旅行收纳盒", "https://www.example.com/mall/202");
    }

    /**
     * Each of the first five rows opens its screen, and that screen's back arrow returns to Main.
     * The product-manager row is checked last because it finishes Main, as the isFinishing assert
     * shows.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void meRowsOpenTheirScreens() {
        me();
        MainActivity main = host.current(MainActivity.class);
        // The account's phone number must appear on the Me screen.
        assertTrue(host.screenText(), host.screenText().contains(TEL));
        Object[][] rows = {{R.id.me_civ_avatar, UserInfoActivity.class}, {R.id.me_tv_personal_info, UserInfoActivity.class},
                {R.id.me_rl_device_manager, SearchDeviceActivity.class}, {R.id.me_rl_app_update, VersionAndSaleActivity.class},
                {R.id.me_rl_question_feedback, QuestionFeedBackActivity.class}};
        // Each row pairs a view id with the screen class it should open; the casts back from
        // Object are why the test suppresses unchecked warnings.
        for (Object[] row : rows) {
            host.click((Integer) row[0]);
            host.current((Class<? extends Activity>) row[1]);
            host.click(R.id.top_bar_iv_return);
            host.current(MainActivity.class);
        }
        host.click(R.id.me_rl_product_manager);
        host.current(ProductManagerActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpAndAboutUsShowTheBundledPages() throws Exception {
        me();
        String[][] pages = {{"使用帮助", "use_help/speak.html"}, {"关于我们", "about_us/about_us.html"}};
        int[] rows = {R.id.me_rl_use_help, R.id.me_rl_about_us};
        for (int i = 0; i < 2; i++) {
            host.click(rows[i]);
            WebActivity web = host.current(WebActivity.class);
            assertEquals(pages[i][0] + " |", host.screenText());
            assertEquals("file:///android_asset/" + pages[i][1], lastUrl(web));
            assertTrue(web.getAssets().open(pages[i][1]).available() > 0);
            host.click(R.id.top_bar_iv_return);
        }
    }

    @Test
    public void pointsRowsAreComingSoon() {
        me();
        host.click(R.id.me_tv_my_points);
        // Both points rows only show the same coming-soon toast and leave Main on screen.
        assertEquals("敬请期待~~~", toast());
        host.click(R.id.me_tv_points_mall);
        assertEquals("敬请期待~~~", toast());
        host.current(MainActivity.class);
    }

    @Test
    public void logOutAfterConfirmClearsTheAccountAndOpensLogin() {
        me();
        MainActivity main = host.current(MainActivity.class);
        host.click(R.id.me_btn_exit_login);
        // The dialog's text follows "[dialog]" at the end of the screen text, so endsWith checks
        // its message and both buttons together.
        assertTrue(host.screenText(), host.screenText().endsWith("[dialog]确定要退出登录吗? | 取消 | 确定 |"));
        confirm();
        // After confirming, Login is shown, Main is finishing, user_status is false and no
        // UserBean is left in LitePal.
        host.current(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("user_status"));
        assertNull(LitePal.findFirst(UserBean.class));
    }

    @Test
    public void feedbackWithThreePicturesReachesTheServer() throws Exception {
        me();
        host.click(R.id.me_rl_question_feedback);
        QuestionFeedBackActivity screen = host.current(QuestionFeedBackActivity.class);
        host.type(R.id.et_content, "刷头有点硬").type(R.id.et_contact, "a@b.c");
        RecyclerView grid = host.view(R.id.rv_img);
        // The first tap on grid cell 1 only asks for storage permission, as the next assert
        // checks. Once the permission is granted, the same tap opens the gallery picker, which is
        // the last intent in host.external.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle();
        Intent gallery = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        byte[][] pictures = new byte[3][];
        ClipData picked = null;
        // Three PNGs are registered under content URIs media/1 to media/3 and handed back in one
        // ClipData. The first one creates the ClipData through newRawUri, and the other two are
        // added through addItem.
        for (int i = 0; i < 3; i++) {
            pictures[i] = picture(i);
            Uri uri = Uri.parse("content://media/external/images/media/" + (i + 1));
            shadowOf(host.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pictures[i]));
            if (picked == null) {
                picked = ClipData.newRawUri("picture", uri);
            } else {
                picked.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, result);
        host.settle();
        // Five cells: the three pictures plus the grid's two other cells.
        assertEquals(5, grid.getAdapter().getItemCount());
        host.click(R.id.bt_confirm);
        // The screen closes once the send succeeds; waiting for that gives the upload time to
        // finish before the toast and the server are read.
        assertTrue(host.waitFor(() -> !(host.current() instanceof QuestionFeedBackActivity)));
        assertEquals("感谢您的建议或意见", toast());
        JsonArray suggestions = host.server.list("suggestions");
        assertEquals(1, suggestions.size());
        JsonObject s = suggestions.get(0).getAsJsonObject();
        assertEquals("刷头有点硬", s.get("text").getAsString());
        assertEquals("a@b.c", s.get("contact").getAsString());
        // The server keeps pics as a JSON array inside a string. Each entry names a stored file
        // whose bytes must equal the picked picture, in the order the pictures were picked.
        JsonArray pics = new JsonParser().parse(s.get("pics").getAsString()).getAsJsonArray();
        assertEquals(3, pics.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(pictures[i], host.server.file(pics.get(i).getAsString()));
        }
    }

    /**
     * Makes an 8x8 PNG of one colour whose red part is 40*i, so pictures 0, 1 and 2 get red 0, 40
     * and 80 and all differ. PNG is lossless, so these bytes can be compared byte for byte with
     * what the server stores.
     */
    private static byte[] picture(int i) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void appUpdateDownloadsWithProgressAndHandsTheApkToTheInstaller() throws Exception {
        me();
        // 300000 bytes, all of value 7, are uploaded as an apk. The reply's data field is the
        // stored path, which the download URL below names.
        byte[] apk = new byte[300000];
        Arrays.fill(apk, (byte) 7);
        String reply = call("/v1/file/upload", LitePal.findFirst(UserBean.class).getToken(), new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("type", "apk")
                .addFormDataPart("file", "valdemex.apk", RequestBody.create(MediaType.parse("application/octet-stream"), apk)).build());
        String path = new JsonParser().parse(reply).getAsJsonObject().get("data").getAsString();
        // With these three properties set, the version row offers v9.9.9 with this note, as the
        // dialog assert below expects.
        System.setProperty("pgyer.update.url", host.server.baseUrl() + "/v1/file/download?filePath=" + path);
        System.setProperty("pgyer.update.version", "9.9.9");
        System.setProperty("pgyer.update.note", "修复已知问题");
        host.click(R.id.me_rl_app_update);
        assertEquals("软件及售后 | 检查更新 | v1.0.0 |", host.screenText());
        host.click(R.id.version_sale_tv_version);
        assertTrue(host.screenText(), host.screenText().endsWith("[dialog]最新版本:v9.9.9\n更新内容：\n修复已知问题 | 取消 | 确定 |"));
        confirm();
        // After confirming, the latest dialog is the download's ProgressDialog. It closes when the
        // download ends, and it must then stand at 100.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载中...", shadowOf(progress).getMessage());
        assertTrue(host.waitFor(() -> !progress.isShowing()));
        assertEquals(100, progress.getProgress());
        // The last external intent hands the downloaded file to the package installer. Its bytes
        // must equal the upload, so a cut-short download fails here. The last two asserts check
        // that the account is also logged out.
        Intent install = host.external.get(host.external.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertFalse(SPUtils.getInstance().getBoolean("user_status"));
        assertNull(LitePal.findFirst(UserBean.class));
    }

    @Test
    public void feedbackWithoutTextIsNotSent() {
        me();
        host.click(R.id.me_rl_question_feedback);
        host.click(R.id.bt_confirm);
        assertEquals("请输入您的宝贵意见和建议", toast());
        host.current(QuestionFeedBackActivity.class);
        // idleFor gives any stray send time to reach the server before the count of zero is
        // checked.
        host.idleFor(1000);
        assertEquals(0, host.server.list("suggestions").size());
    }

    @Test
    public void noUpdateOnOfferSaysTheAppIsUpToDate() {
        // Relies on the @After method having cleared the update properties: with none set, the
        // version row only toasts that the app is up to date and stays on its screen.
        me();
        host.click(R.id.me_rl_app_update);
        host.click(R.id.version_sale_tv_version);
        assertEquals("已是最新版本", toast());
        host.current(VersionAndSaleActivity.class);
    }
}
