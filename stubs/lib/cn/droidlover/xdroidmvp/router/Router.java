/*
 * Stand-in for XDroidMvp's Router: builds an explicit intent with extras and starts it, for a
 * result when a request code was set. It adds no intent flags of its own.
 */
package cn.droidlover.xdroidmvp.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Router {

    private final Activity from;
    private final Intent intent = new Intent();
    private final Bundle data = new Bundle();
    private int requestCode = -1;

    private Router(Activity from) {
        this.from = from;
    }

    public static Router newIntent(Activity context) {
        return new Router(context);
    }

    public Router to(Class<?> to) {
        intent.setClass(from, to);
        return this;
    }

    public Router putInt(String key, int value) {
        data.putInt(key, value);
        return this;
    }

    public Router putString(String key, String value) {
        data.putString(key, value);
        return this;
    }

    public Router putParcelable(String key, Parcelable value) {
        data.putParcelable(key, value);
        return this;
    }

    public Router putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        data.putParcelableArrayList(key, value);
        return this;
    }

    public Router putSerializable(String key, Serializable value) {
        data.putSerializable(key, value);
        return this;
    }

    public Router addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    public Router requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void launch() {
        intent.putExtras(data);
        if (requestCode < 0) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, requestCode);
        }
    }
}
