/*
 * Turns a server status code into user feedback. netStatusHandle shows a fixed Chinese toast for
 * each listed code and the net_error string resource for anything else. Code 301 alone goes
 * further: it clears stored preferences, deletes cached user, group and product rows from LitePal,
 * disconnects and destroys the BleManager, opens LoginActivity and posts a TokenErrorEvent on the
 * default EventBus. The method keeps no state, so each call acts only on the code passed in.
 */
package com.valdemex.android.common;

import android.app.Activity;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.event.TokenErrorEvent;
import com.valdemex.android.ui.activity.user.LoginActivity;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class NetErrorConstant {

    /**
     * Status codes compared against the status argument in the switch below; they are private, so
     * callers pass raw ints.
     */
    private static final int LOGIN_FAIL = 401;
    private static final int USER_NOT_LOGIN_IN = 402;
    private static final int USER_EXISTED = 403;
    private static final int UNKNOW_ERROR = 500;
    private static final int USER_NOT_EXISTED = 405;
    private static final int DEVICE_NOT_EXISTED = 406;
    private static final int DEVICE_NOT_BELONG_USER = 407;
    private static final int DUPLICATE_USERNAME = 408;
    private static final int PARAM_ERROR = 409;
    private static final int DEL_ERROR = 411;
    private static final int ADDED_EXISTED = 412;
    private static final int TOKEN_ERROE = 301;

    /**
     * The token case also launches the login screen from this Activity.
     */
    public static void netStatusHandle(Activity context, int status){
        // The switch matches exact values only, so a code with no case falls through to default;
        // for example, 404 shows the net_error text. The listed cases use hard-coded Chinese
        // strings through ToastUtils, so unlike the default they are not translated by Android
        // resources.
        switch (status) {
            case LOGIN_FAIL:
                ToastUtils.getInstance(context).showToast("登录失败");
                break;
            case USER_NOT_LOGIN_IN:
                ToastUtils.getInstance(context).showToast("用户未登录");

                break;
            case USER_EXISTED:
                ToastUtils.getInstance(context).showToast("用户已存在");
                break;
            case USER_NOT_EXISTED:
                ToastUtils.getInstance(context).showToast("用户不存在");
                break;
            case DEVICE_NOT_EXISTED:
                ToastUtils.getInstance(context).showToast("设备不存在");
                break;
            case DEVICE_NOT_BELONG_USER:
                ToastUtils.getInstance(context).showToast("设备不属于该用户");
                break;
            case DUPLICATE_USERNAME:
                ToastUtils.getInstance(context).showToast("用户名重复");
                break;
            case PARAM_ERROR:
                ToastUtils.getInstance(context).showToast("参数错误");
                break;
            case DEL_ERROR:
                ToastUtils.getInstance(context).showToast("删除错误");
                break;
            case ADDED_EXISTED:
                ToastUtils.getInstance(context).showToast("添加已存在");
                break;
            case TOKEN_ERROE:
                // logged in elsewhere: wipe local session data and return to login
                ToastUtils.getInstance(context).showToast("账号已在其他设备登录");
                // Preferences and database rows are wiped before LoginActivity starts, so the new
                // screen finds no stored user, group or product data.
                SPUtils.getInstance().clear();
                LitePal.deleteAll(UserBean.class);
                LitePal.deleteAll(GroupBean.class);
                LitePal.deleteAll(ProductInfoBean.class);
                // Live device links are dropped first, and only then is the BLE manager torn down.
                BleManager.getInstance().disconnectAllDevice();
                BleManager.getInstance().destroy();
                Router.newIntent(context).to(LoginActivity.class).launch();
                // Subscribers on the default bus hear about the token failure; nothing here
                // finishes the Activity that was passed in.
                EventBus.getDefault().post(new TokenErrorEvent());
                break;

            default:
                // Uses a plain short Toast with a string resource instead of ToastUtils.
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
