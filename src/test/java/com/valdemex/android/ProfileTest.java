/*
 * Checks the home-page settings, personal info, the avatar (from the camera, the gallery or the
 * server) and saves made offline, each from a fresh launch. Tests drive the screens through host,
 * answer pickers with pick and permission requests with allow, and read what was saved through
 * user(), the first record of the test server's users list. relogin logs out and in again, so the
 * asserts after it see what the server's login reply gives rather than what the screen kept. The
 * avatar tests also check the file the app keeps and the path it stores under the user's id in the
 * "spUtils" preferences.
 */
package com.valdemex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.user.ForgetPwActivity;
import com.valdemex.android.ui.activity.user.HomeSettingActivity;
import com.valdemex.android.ui.activity.user.LoginActivity;
import com.valdemex.android.ui.activity.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45–J48: the home-page look, personal info, the avatar and the password, from the app's start. */
public class ProfileTest extends JobTest {

    /**
     * Media type of the JSON bodies sent straight to the server by avatarOnServer.
     */
    private static final MediaType JSON = MediaType.parse("application/json");

    @Test
    public void homeLookIsSavedAndShownOnHome() {
        loggedIn();
        host.click(R.id.home_tv_account);
        host.current(HomeSettingActivity.class);
        // The address click is repeated on each poll until a picker dialog is showing, so the test
        // does not depend on when the row is ready to open it.
        host.waitFor(() -> {
            host.click(R.id.home_setting_tv_address);
            return picker() != null;
        });
        pick("广东省", "深圳市", "南山区");
        RecyclerView wallpapers = host.view(R.id.rv_back_bg);
        // There are ten wallpapers. Tapping child 3 must save wallpaper 3 on the server, and Home
        // shows it as ic_wallpaper_04, the fourth one, so the saved index counts from 0.
        assertEquals(10, wallpapers.getAdapter().getItemCount());
        wallpapers.getChildAt(3).performClick();
        host.settle();
        // The nickname is typed with spaces around it, and it must be saved trimmed as "小明".
        host.type(R.id.home_setting_et_nick, " 小明 ").click(R.id.top_bar_tv_right);
        host.waitFor(MainActivity.class);
        assertEquals("保存成功", toast());
        JsonObject user = user();
        assertEquals("小明", user.get("username").getAsString());
        // The three picked names are saved as one string, joined by single spaces.
        assertEquals("广东省 深圳市 南山区", user.get("address").getAsString());
        assertEquals(3, user.get("wallpaper").getAsInt());
        assertHome("小明", R.drawable.ic_wallpaper_04);

        // After logging out and back in, Home and Me must still show the name and wallpaper, now
        // taken from the server.
        relogin(PW);
        assertHome("小明", R.drawable.ic_wallpaper_04);
        tab(3);
        assertEquals("小明", host.<TextView>view(R.id.me_tv_name).getText().toString());
    }

    @Test
    public void personalInfoIsSavedAndReadBack() {
        loggedIn();
        tab(3);
        host.click(R.id.me_tv_personal_info).current(UserInfoActivity.class);
        host.click(R.id.user_info_ll_sex);
        // Setting the sex wheel to value 1 saves sex 2 on the server, which the info screen later
        // shows as 女.
        pick(1);
        host.click(R.id.user_info_ll_birthday);
        // The wheels are set to 1990, 5 and 17, and the server must hold "1990-05-17", with month
        // and day padded to two digits.
        pick(1990, 5, 17);
        host.waitFor(() -> {
            host.click(R.id.user_info_ll_address);
            return picker() != null;
        });
        pick("浙江省", "杭州市", "西湖区");
        host.type(R.id.user_info_et_name, "阿华").click(R.id.top_bar_tv_right);
        host.waitFor(MainActivity.class);
        assertEquals("修改成功", toast());
        JsonObject user = user();
        assertEquals("阿华", user.get("username").getAsString());
        assertEquals(2, user.get("sex").getAsInt());
        assertEquals("1990-05-17", user.get("birth").getAsString());
        assertEquals("浙江省 杭州市 西湖区", user.get("address").getAsString());
        assertEquals("阿华", host.<TextView>view(R.id.me_tv_name).getText().toString());

        relogin(PW);
        tab(0);
        assertEquals("阿华", host.<TextView>view(R.id.home_tv_account).getText().toString());
        tab(3);
        host.click(R.id.me_civ_avatar).current(UserInfoActivity.class);
        String screen = host.screenText();
        // After re-login, the info screen must list name, phone, sex, birthday and address in this
        // order, all read back from the server.
        assertTrue(screen, screen.contains("阿华 | 手机号 | " + TEL + " | 性别 | 女 | 生日 | 1990-05-17 | 地址 | 浙江省 杭州市 西湖区"));
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShownOnMe() throws IOException {
        loggedIn();
        tab(3);
        host.click(R.id.me_civ_avatar);
        UserInfoActivity info = host.current(UserInfoActivity.class);
        // Choosing the camera must first ask for storage and then camera permission, in that
        // order, before the capture intent goes out.
        host.click(R.id.user_info_civ_avatar).click(R.id.dialog_avatar_tv_camera);
        allow(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"));
        Intent camera = lastExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture where the app asked (a file of its external cache, shared by its FileProvider).
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 640x480 JPEG is written to the cache file that EXTRA_OUTPUT names. receiveResult with
        // null data then tells the screen the capture is done.
        try (FileOutputStream out = new FileOutputStream(new File(info.getExternalCacheDir(), output.getLastPathSegment()))) {
            out.write(photo(640, 480));
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        host.waitFor(MainActivity.class);
        assertEquals("修改成功", toast());

        byte[] uploaded = host.server.file(user().get("icon").getAsString());
        Bitmap picture = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The upload is cropped to a square whose side is the smaller of the display's width and
        // height: on a display 480 wide and 800 high, the saved avatar must be 480x480.
        int side = Math.min(info.getResources().getDisplayMetrics().widthPixels, info.getResources().getDisplayMetrics().heightPixels);
        assertEquals(side + "x" + side, picture.getWidth() + "x" + picture.getHeight());
        // The path kept under the user's id in "spUtils" must name a file holding exactly the
        // uploaded bytes.
        String kept = host.app().getSharedPreferences("spUtils", 0).getString(user().get("id").getAsString(), null);
        assertArrayEquals(uploaded, Files.readAllBytes(new File(kept).toPath()));
        assertAvatarShown();
    }

    @Test
    public void avatarFromTheGalleryIsCompressedUnder160000Bytes() {
        loggedIn();
        tab(3);
        host.click(R.id.me_tv_personal_info);
        UserInfoActivity info = host.current(UserInfoActivity.class);
        host.click(R.id.user_info_civ_avatar).click(R.id.dialog_avatar_tv_photo);
        allow(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE"));
        Intent gallery = lastExternal();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 400x400 random-pixel JPEG at quality 100 is over 160000 bytes, as asserted, so the app
        // has to make it smaller before the upload.
        byte[] chosen = photo(400, 400);
        assertTrue(chosen.length > 160000);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(host.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(chosen));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        host.waitFor(MainActivity.class);

        byte[] uploaded = host.server.file(user().get("icon").getAsString());
        // The upload must be at most 160000 bytes while its width stays 400, so the size limit has
        // to be met without scaling the picture down.
        assertTrue(String.valueOf(uploaded.length), uploaded.length <= 160000);
        assertEquals(400, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        assertAvatarShown();
    }

    @Test
    public void meFetchesTheServersAvatarAndPersonalInfoOpensThePasswordReset() throws IOException {
        // The avatar is set on the server before the app starts, so this phone has no copy of it
        // yet.
        JsonObject user = avatarOnServer();
        launchToLogin();
        host.type(R.id.login_et_phone, TEL).type(R.id.login_et_pw, PW).click(R.id.login_tv_login);
        host.waitFor(MainActivity.class);
        tab(3);
        // Not kept on this phone yet: Me downloads the avatar the server holds and keeps it under the uid.
        File kept = new File(Environment.getExternalStorageDirectory(), user.get("id").getAsString() + ".png");
        assertTrue(host.waitFor(kept::exists));
        assertArrayEquals(host.server.file(user.get("icon").getAsString()), Files.readAllBytes(kept.toPath()));
        // The preferences must hold the kept file's full path under the user's id.
        assertEquals(kept.getPath(), host.app().getSharedPreferences("spUtils", 0).getString(user.get("id").getAsString(), null));
        assertAvatarShown();

        // The change-password row of personal info opens ForgetPwActivity.
        host.click(R.id.me_tv_personal_info).click(R.id.user_info_ll_edit_user_pw);
        host.current(ForgetPwActivity.class);
    }

    /** The phone's storage can't take the avatar file: nothing is kept, and the next visit to Me fetches it again. */
    @Test
    public void anAvatarThatCouldNotBeWrittenIsFetchedAgain() {
        JsonObject user = avatarOnServer();
        File kept = new File(Environment.getExternalStorageDirectory(), user.get("id").getAsString() + ".png");
        // A directory is made at the path the avatar file would take, so writing the file there
        // fails.
        assertTrue(kept.mkdirs());
        launchToLogin();
        host.type(R.id.login_et_phone, TEL).type(R.id.login_et_pw, PW).click(R.id.login_tv_login);
        host.waitFor(MainActivity.class);
        tab(3);
        // The failed write must leave no path stored under the user's id.
        assertEquals("", host.app().getSharedPreferences("spUtils", 0).getString(user.get("id").getAsString(), ""));
        // Deleting the empty directory frees the path. Going to personal info and back to Me must
        // then fetch the avatar again, and this time a plain file must be left.
        assertTrue(kept.delete());
        host.click(R.id.me_tv_personal_info).click(R.id.top_bar_iv_return);
        host.current(MainActivity.class);
        assertTrue(host.waitFor(kept::isFile));
        assertAvatarShown();
    }

    /** Closing the app while Me's avatar is on its way: the avatar is still kept, and nothing fails. */
    @Test
    public void closingTheAppWhileTheAvatarDownloadsKeepsIt() {
        JsonObject user = avatarOnServer();
        launchToLogin();
        host.type(R.id.login_et_phone, TEL).type(R.id.login_et_pw, PW).click(R.id.login_tv_login);
        host.waitFor(MainActivity.class);
        // The tab is tapped without settle and the app is closed right away, so the download is
        // still under way at close; the kept file must appear anyway.
        TabLayout tabs = host.view(R.id.main_tabLayout);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        host.close();
        File kept = new File(Environment.getExternalStorageDirectory(), user.get("id").getAsString() + ".png");
        assertTrue(host.waitFor(kept::isFile));
    }

    @Test
    public void offlineSavesShowTheNetworkToastAndSendNothing() {
        loggedIn();
        host.click(R.id.home_tv_account);
        // Turns the network off both as the phone reports it and at the server.
        offline();
        host.type(R.id.home_setting_et_nick, "小明").click(R.id.top_bar_tv_right);
        // The home-settings save ends at once with the not_net toast and stays on its screen.
        assertEquals(host.app().getString(R.string.not_net), toast());
        host.current(HomeSettingActivity.class);
        host.back();

        tab(3);
        host.click(R.id.me_tv_personal_info);
        host.type(R.id.user_info_et_name, "阿华").click(R.id.top_bar_tv_right);
        // The personal-info save instead ends with the net_error toast, which the test has to wait
        // for.
        assertTrue(host.waitFor(() -> host.app().getString(R.string.net_error).equals(toast())));
        host.current(UserInfoActivity.class);
        // The username on the server is still empty, so neither save got through.
        assertEquals("", user().get("username").getAsString());
    }

    // ---- steps ----

    private void tab(int index) {
        // Index 0 is Home and 3 is Me; the click goes to the tab view that holds the custom view,
        // and settle lets the switch finish.
        TabLayout tabs = host.view(R.id.main_tabLayout);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        host.settle();
    }

    /** The picker dialog on screen, or null. */
    private static AlertDialog picker() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing counts, so a picker that was already dismissed reads
        // as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Turns the picker's wheels to the given values, left to right, and confirms. */
    private void pick(int... values) {
        // Wheels are found in view order and set to raw values. More values than wheels throw an
        // IndexOutOfBoundsException, and fewer values leave the remaining wheels as they are.
        AlertDialog dialog = picker();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Turns the picker's wheels to the named entries, left to right, and confirms. */
    private void pick(String... names) {
        AlertDialog dialog = picker();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < names.length; i++) {
            // Each name is looked up in its wheel's displayed values, and the wheel is set to that
            // index. A name that is missing fails the assert instead of setting -1.
            int index = Arrays.asList(wheels.get(i).getDisplayedValues()).indexOf(names[i]);
            assertTrue(names[i] + " is not on the picker", index >= 0);
            wheels.get(i).setValue(index);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /**
     * Collects NumberPickers depth first, in child order. It does not look inside a NumberPicker,
     * so a picker's own inner views are never added.
     */
    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private Intent lastExternal() {
        return host.external.get(host.external.size() - 1);
    }

    /** The user allows what the permission dialog on screen asks. */
    private void allow(List<String> expected) {
        // The permission request shows up as the last intent in host.external, and the names it
        // asks for must match expected, in order.
        Intent ask = lastExternal();
        String[] permissions = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(expected, Arrays.asList(permissions));
        shadowOf(host.app()).grantPermissions(permissions);
        // The results are a fresh int array of zeros, and 0 is PackageManager.PERMISSION_GRANTED,
        // so every name counts as allowed.
        shadowOf(host.current()).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]));
        host.settle();
    }

    /** A JPEG of random pixels, as a camera or the gallery hands it over. */
    private static byte[] photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seeding with the width gives the same bytes on every run for a given size. Random
        // colours with full alpha compress badly, which keeps the JPEG large.
        Random random = new Random(width);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private JsonObject user() {
        // Each test here registers one account, so the first record of the server's users list is
        // that account.
        return host.server.list("users").get(0).getAsJsonObject();
    }

    /** An account whose avatar was uploaded and set through the server's own endpoints (as another phone did). */
    private JsonObject avatarOnServer() {
        // Registers, logs in through the server, uploads a 200x200 JPEG as type icon, then PATCHes
        // the user with that icon. The update must answer with data 1.
        register(TEL, PW);
        JsonObject login = data(call("/v1/user/login", RequestBody.create(JSON,
                "{\"tel\":\"" + TEL + "\",\"passwd\":\"" + md5(PW).toUpperCase() + "\"}"))).getAsJsonObject();
        String token = login.get("token").getAsString();
        String icon = data(call("/v1/file/upload", token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "icon")
                .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo(200, 200)))
                .build())).getAsString();
        Request patch = new Request.Builder().url(host.server.baseUrl() + "/v1/user/update").addHeader("X-user-token", token)
                .patch(RequestBody.create(JSON, "{\"icon\":\"" + icon + "\",\"id\":\"" + login.get("id").getAsString() + "\"}"))
                .build();
        try (Response reply = new OkHttpClient().newCall(patch).execute()) {
            assertEquals(1, data(reply.body().string()).getAsInt());
            return user();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the reply's data field, the part of each server reply that carries the payload.
     */
    private static JsonElement data(String reply) {
        return new JsonParser().parse(reply).getAsJsonObject().get("data");
    }

    /** Logs out on Me and logs in again: what the screens show now comes from the server's login reply. */
    private void relogin(String pw) {
        // Logs out through Me's exit button and its confirmation, then logs in again with pw and
        // waits for Main.
        tab(3);
        host.click(R.id.me_btn_exit_login);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.current(LoginActivity.class);
        host.type(R.id.login_et_phone, TEL).type(R.id.login_et_pw, pw).click(R.id.login_tv_login);
        host.waitFor(MainActivity.class);
    }

    /**
     * The wallpaper is checked by the resource id its drawable was created from, not by comparing
     * pixels.
     */
    private void assertHome(String name, int wallpaper) {
        tab(0);
        assertEquals(name, host.<TextView>view(R.id.home_tv_account).getText().toString());
        ImageView view = host.view(R.id.home_iv_wallpaper);
        assertEquals(wallpaper, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Me's round avatar shows the picture (through Glide) instead of the default image. */
    private void assertAvatarShown() {
        ImageView avatar = host.view(R.id.me_civ_avatar);
        // A GlideDrawable means a picture loaded through Glide has replaced the default image.
        assertTrue(host.waitFor(() -> avatar.getDrawable() instanceof GlideDrawable));
    }

    /** The phone loses its network: no connection is reported and nothing reaches the server. */
    private void offline() {
        // With the active network info cleared, the phone reports no connection, and with the
        // server stopped, any request that still goes out fails.
        ConnectivityManager manager = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        host.server.stop();
    }
}
