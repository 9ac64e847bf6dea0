/*
 * Base for the home and group tests. It builds an account's state through the server's REST
 * endpoints, then logs in on the Login screen so Main lists it. logIn must run before post and
 * bind, which send the token and user id it stores. In home() the second account's calls come
 * first, because the main account's logIn then replaces uid and token. The rest are helpers for
 * list gestures, tabs, dialogs, a lookup of the server's links by product id, and offline(), which
 * cuts both the network state and the server address.
 */
package com.valdemex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and group jobs: an account with devices and a group made through the server's endpoints, and list gestures. */
public abstract class DeviceListJobTest extends JobTest {

    protected String uid;
    protected String token;
    /**
     * Product ids the server returned when home() bound the K6G and the T16GS.
     */
    protected String k6g;
    protected String t16;

    protected String post(String path, String json) {
        return call(path, token, RequestBody.create(MediaType.parse("application/json"), json));
    }

    protected static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    protected void logIn(String tel) {
        // The password is sent as the uppercase hex MD5 of PW; the reply's data object holds the
        // user's id and token.
        JsonObject user = json(post("/v1/user/login", "{\"tel\":\"" + tel + "\",\"passwd\":\"" + md5(PW).toUpperCase() + "\"}"))
                .getAsJsonObject("data");
        uid = user.get("id").getAsString();
        token = user.get("token").getAsString();
    }

    protected String bind(String mac, String type, String name) {
        // Binds as owner (isBelong 2) with battery 80 and returns the new product id from the
        // reply's data field.
        return json(post("/v1/product/add", "{\"userId\":\"" + uid + "\",\"isBelong\":2,\"mac\":\"" + mac + "\",\"name\":\""
                + name + "\",\"type\":\"" + type + "\",\"battery\":80,\"splash\":1,\"version\":\"V1.0.0\"}")).get("data").getAsString();
    }

    /**
     * Through the server's endpoints: an account with a K6G and a T16GS bound and a group "理容护理" (icon 2)
     * holding the K6G (with added: also a brush another account owns, added); then the user logs in on the
     * Login screen and Main shows the list.
     */
    protected MainActivity home(boolean added) {
        // The other account owns A1B2C3D4E5F8; the main account adds it below with isBelong 1,
        // after its own logIn has replaced uid and token.
        if (added) {
            register("13800000002", PW);
            logIn("13800000002");
            bind("A1B2C3D4E5F8", "RMST201909", "T20G");
        }
        register(TEL, PW);
        logIn(TEL);
        k6g = bind("A1B2C3D4E5F6", "RMST201906", "K6G");
        t16 = bind("A1B2C3D4E5F7", "RMST201911", "T16GS");
        if (added) {
            post("/v1/product/add", "{\"userId\":\"" + uid + "\",\"isBelong\":1,\"mac\":\"A1B2C3D4E5F8\"}");
        }
        // The group's productGroups list holds only the K6G.
        post("/v1/group", "{\"icon\":\"2\",\"name\":\"理容护理\",\"userId\":\"" + uid + "\",\"productGroups\":[{\"productId\":\""
                + k6g + "\",\"userId\":\"" + uid + "\"}]}");
        launchToLogin();
        host.type(R.id.login_et_phone, TEL).type(R.id.login_et_pw, PW).click(R.id.login_tv_login);
        MainActivity main = host.waitFor(MainActivity.class);
        // Half a second lets Main load its list after the login.
        host.idleFor(500);
        return main;
    }

    protected MainActivity home() {
        return home(false);
    }

    /** The row at this position of a list on screen, laid out. */
    protected View row(int listId, int position) {
        host.idleFor(100);
        ListView list = host.view(listId);
        // getChildAt counts only laid-out rows, so the position is shifted by the first visible
        // one; a row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected void longPress(int listId, int position) {
        row(listId, position).performLongClick();
        host.settle();
    }

    protected void tap(int listId, int position) {
        ListView list = host.view(listId);
        // The item id passed is the position itself.
        list.performItemClick(row(listId, position), position, position);
        host.settle();
    }

    protected void tab(int tabLayoutId, int position) {
        TabLayout tabs = host.view(tabLayoutId);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        host.idleFor(100);
    }

    protected AlertDialog dialog() {
        host.idleFor(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test unless a dialog is showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    protected void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        host.settle();
    }

    protected JsonObject link(String productId) {
        for (JsonElement e : host.server.list("links")) {
            if (e.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return e.getAsJsonObject();
            }
        }
        // Null when the server holds no link for this product.
        return null;
    }

    /** The phone loses its network: no active connection, and the server can't be reached. */
    protected void offline() {
        // Points the base URL property at port 1 on the loopback address, so requests cannot reach
        // the server.
        System.setProperty("valdemex.base_url", "http://127.0.0.1:1/service/api");
        // Robolectric then reports no active network.
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Slides a row to the left, as a finger does, and lets it go. */
    protected void swipeLeft(int listId, int position) {
        ListView list = host.view(listId);
        View row = row(listId, position);
        // The row's vertical middle, in list coordinates, since getTop is relative to the list.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        // Down at 90% of the width, a 40-pixel move to start the drag, then 300 pixels left in
        // all, and up where it stopped; events are 10 ms apart.
        float[] xs = {x, x - 40, x - 300, x - 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            // Each event is returned to the pool once dispatched.
            event.recycle();
        }
        host.settle();
    }
}
