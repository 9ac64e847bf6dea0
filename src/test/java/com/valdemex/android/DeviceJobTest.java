package com.valdemex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.standin.brush.Toothbrush;

import org.litepal.LitePal;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Device home and the screens behind it, reached from Main's device list. */
public abstract class DeviceJobTest extends JobTest {

    protected static final String MAC = "A1B2C3D4E5F6";
    /** A type of none of the four GuGong models: its plan carousel has the recommended mode. */
    protected static final String PLAIN = "RMST201901";
    protected static final String T20GS = "RMST201908";
    protected static final int DAY = 86400;

    protected Toothbrush brush;

    /** A bound brush in reach, its head changed 30 days ago; Main is on screen. */
    protected void bound(String type) {
        brush = ownBrush(type, MAC);
        brush.setHeadStart(brush.getHeadStart() - 30 * DAY);
    }

    /** Taps the device on Main and waits until the synced battery shows. */
    protected DeviceHomeActivity openHome() {
        DeviceHomeActivity home = openDevice();
        host.waitFor(() -> host.screenText().contains("%"));
        return home;
    }

    protected DeviceHomeActivity home(String type) {
        bound(type);
        return openHome();
    }

    /** A brush owned by another account that this one only added (isBelong 1); the owner has one brushing on record. */
    protected DeviceHomeActivity addedHome() {
        register("13800000002", PW);
        JsonObject owner = data(call("/v1/user/login", json("{\"tel\":\"13800000002\",\"passwd\":\""
                + md5(PW).toUpperCase() + "\"}"))).getAsJsonObject();
        String pid = data(call("/v1/product/add", owner.get("token").getAsString(), json("{\"userId\":\"" + owner.get("id").getAsString()
                + "\",\"isBelong\":2,\"mac\":\"" + MAC + "\",\"type\":\"" + T20GS + "\",\"name\":\"T20GS\"}"))).getAsString();
        call("/v1/repToothbrushUse/upload", owner.get("token").getAsString(), json("[{\"userId\":\"" + owner.get("id").getAsString()
                + "\",\"productId\":\"" + pid + "\",\"mode\":\"00\",\"sec\":1700000000000,\"duration\":60,\"setting\":120}]"));
        loggedIn();
        UserBean user = LitePal.findFirst(UserBean.class);
        call("/v1/product/add", user.getToken(), json("{\"userId\":\"" + user.getUid() + "\",\"isBelong\":1,\"mac\":\"" + MAC + "\"}"));
        brush = Toothbrush.install(T20GS, MAC);
        host.close().launch().idleFor(3000);
        host.waitFor(() -> LitePal.findFirst(ProductInfoBean.class) != null);
        return openDevice();
    }

    private DeviceHomeActivity openDevice() {
        host.waitFor(() -> ((ListView) host.view(R.id.valdemex_listView)).getChildCount() > 0);
        ListView list = host.view(R.id.valdemex_listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return host.waitFor(DeviceHomeActivity.class);
    }

    private static JsonElement data(String reply) {
        return new JsonParser().parse(reply).getAsJsonObject().get("data");
    }

    protected static RequestBody json(String body) {
        return RequestBody.create(MediaType.parse("application/json"), body);
    }

    protected JsonObject product() {
        return host.server.list("products").get(0).getAsJsonObject();
    }

    /** The screen's texts while a dialog shows (the notice and confirm dialogs), else nothing. */
    protected String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? host.screenText() : "";
    }

    protected void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    protected String noBelong() {
        return host.app().getString(R.string.no_belong_dialog);
    }

    /** The view with this id in the plan page now shown (hidden pages keep their views). */
    @SuppressWarnings("unchecked")
    protected <V extends View> V shown(int id) {
        ViewGroup pages = host.view(R.id.device_plan_fl_content);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View v = pages.getChildAt(i).findViewById(id);
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE && v != null) {
                return (V) v;
            }
        }
        throw new AssertionError("no shown view " + host.app().getResources().getResourceEntryName(id));
    }

    /** A finger drag along a view: down at (x0, y0), moving to (x1, y1), up. */
    protected void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        host.settle();
    }
}
