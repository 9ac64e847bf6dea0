/*
 * Signs a user in, by phone and password or by QQ or WeChat authorization through the UMeng SDK,
 * then fills the local LitePal database before opening MainActivity. Every route ends in
 * commonLogin, which posts a JSON body holding either tel and passwd, qqId, or wxId. A successful
 * login chains into getUserGroupListData and then getProductListData, and each step starts only
 * inside the previous step's success callback. A loading indicator is shown before the chain and
 * hidden on each error branch or when the product response arrives. The first stored UserBean,
 * read once at set-up, decides whether a social login goes to the server or straight to
 * registration.
 */
package com.valdemex.android.ui.activity.user;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Codec;
import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BaseResult;
import com.valdemex.android.bean.CommonListResult;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.ProductListBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.IDGsonResponseHandler;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.activity.WebActivity;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import org.litepal.LitePal;

/**
 * Implementing the AutoSize CancelAdapt marker keeps this screen out of that library's automatic
 * density adaptation.
 */
public class LoginActivity extends XActivity implements CancelAdapt  {

    private static final String TAG = "LoginActivity";
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult does not check
     * it.
     */
    private static final int REQUEST_CODE_UMENG = 123;
    @BindView(R.id.login_et_phone)
    EditText mEtPhone;
    @BindView(R.id.login_et_pw)
    EditText mEtPw;
    @BindView(R.id.login_iv_eye)
    ImageView mIvEye;
    @BindView(R.id.tv_user_agreement)
    TextView tv_user_agreement;
    /**
     * True while the password field hides its text; eye() flips it on each tap.
     */
    private boolean mIsEye = true;
    /**
     * Shared HTTP client from the application object, used for every request here and cancelled by
     * this activity's tag in onDestroy.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    private UMShareAPI mShareAPI;
    /**
     * First UserBean row found in LitePal at set-up, or null when none is stored; it is not
     * reloaded, so a user saved by commonLogin later is not seen by authListener.
     */
    private UserBean mUserBean;

    /**
     * Set-up entry: prepares the UMeng client and the cached user, turns the tail of the agreement
     * text into a link, then asks for permissions.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        mShareAPI = UMShareAPI.get(context);
        mUserBean = LitePal.findFirst(UserBean.class);

        // The link span runs from character index 9 to the end of this trimmed text, so the layout
        // string must be at least nine characters long or setSpan throws.
        String userAgreement = tv_user_agreement.getText().toString().trim();

        SpannableStringBuilder spannable = new SpannableStringBuilder(userAgreement);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Tapping the linked part opens WebActivity with an int extra "type" of 4.
                Router.newIntent(LoginActivity.this)
                        .to(WebActivity.class)
                        .putInt("type",4)
                        .launch();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overrides the default link look, which would otherwise use the theme's link
                // colour with an underline.
                ds.setColor(getResources().getColor(R.color.c_51A1FF));//设置文字颜色
                ds.setUnderlineText(false);//设置下划线
            }
        },9,userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_user_agreement.setText(spannable);
        tv_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());//必须设置，否则点击无效
        requestPermission();
    }

    private void requestPermission(){
        // Runtime permissions exist only from API 23; on older versions nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest
                    .permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission
                    .WRITE_APN_SETTINGS
            };
            // Results come back to onRequestPermissionsResult, which only calls super, so a denial
            // is not acted on and the screen carries on either way.
            ActivityCompat.requestPermissions(this, mPermissionList, REQUEST_CODE_UMENG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called for a social login when no user is stored locally; type 1 means QQ and 2 means
     * WeChat, matching the callers in authListener. It asks the server for a user by the platform
     * id, then either logs in with that id or opens registration.
     */
    private void getOpenIdIsBindUser(int type, String uid) {
        mOkHttp.get()
                .tag(this)
                .url(ApiConstant.USER_BY_ID + uid)
                .enqueue(new IDGsonResponseHandler<BaseResult<UserBean>>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResult<UserBean> response) {
                        // A 200 status with a user means the id is already bound, so login
                        // proceeds; the loading indicator stays up because commonLogin continues
                        // the chain and hides it later.
                        if (response.getStatus() == 200) {
                            UserBean user = response.getData();
                            if (user != null) {
                                String params = null;
                                if (type == 1) {
                                    params = "qqId";
                                } else if (type == 2) {
                                    params = "wxId";
                                }
                                JsonObject jsonObject = new JsonObject();
                                if (params != null) {
                                    jsonObject.addProperty(params, uid);
                                }
                                commonLogin(jsonObject);
                            } else {
                                // No user is bound to this id: registration opens with the type as
                                // flags and the id under "qq" or "weixin", and the indicator shown
                                // by the caller is hidden.
                                String params = null;
                                if (type == 1) {
                                    params = "qq";
                                } else if (type == 2) {
                                    params = "weixin";
                                }
                                Router.newIntent(context)
                                        .to(RegisterActivity.class)
                                        .addFlags(type)
                                        .putString(params, uid)
                                        .launch();
                                hideLoading();
                            }
                        } else {
                            // Any other status is handed to NetErrorConstant for display.
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * Receives the UMeng authorization result for the QQ and WeChat buttons in click; only
     * onComplete and onError act on it.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // QQ matches on "uid", while openid is only logged. With a stored user whose non-empty
            // qqId equals uid, login posts {"qqId": uid}; any mismatch opens registration with
            // flag 1 and extra "qq" without asking the server.
            if (platform == SHARE_MEDIA.QQ) {
                String openid = data.get("openid");
                String uid = data.get("uid");
                Log.d(TAG, "uid: " + uid);
                Log.d(TAG, "openid: " + openid);
                if (mUserBean != null) {
                    String qqId = mUserBean.getQqId();
                    if (!Kits.Empty.check(qqId) && qqId.equals(uid)) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("qqId", uid);
                        showLoading();
                        commonLogin(jsonObject);
                    } else {
                        Router.newIntent(LoginActivity.this.context)
                                .to(RegisterActivity.class)
                                .addFlags(1)
                                .putString("qq", uid)
                                .launch();
                    }
                } else {
                    // Without a stored user, the server decides through getOpenIdIsBindUser.
                    showLoading();
                    getOpenIdIsBindUser(1, uid);
                }
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                // WeChat matches the returned openid against the stored wxId and requires the
                // openid to be non-empty, where the QQ branch requires the stored qqId to be
                // non-empty instead; a mismatch opens registration with flag 2 and extra "weixin".
                String openid = data.get("openid");//openid是用户在微信中的唯一的
                if (mUserBean != null) {
                    String weixinId = mUserBean.getWxId();
                    if (!Kits.Empty.check(openid) && openid.equals(weixinId)) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("wxId", openid);
                        showLoading();
                        commonLogin(jsonObject);
                    } else {
                        Router.newIntent(LoginActivity.this.context)
                                .to(RegisterActivity.class)
                                .addFlags(2)
                                .putString("weixin", openid)
                                .launch();
                    }
                } else {
                    showLoading();
                    getOpenIdIsBindUser(2, openid);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Shows the SDK's error message after a fixed prefix; onStart and onCancel do nothing,
            // so a cancelled authorization leaves the screen unchanged.
            Toast.makeText(context, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    /**
     * The UMeng SDK needs the result of the QQ or WeChat authorization screen passed on here
     * before it can call authListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Cancels pending requests tagged with this activity, then releases the UMeng client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOkHttp.cancel(this);
        UMShareAPI.get(this).release();
    }

    /**
     * No presenter is used; network calls are made directly from this activity.
     */
    @Override
    public Object newP() {
        return null;
    }

    /**
     * Switches the password field between hidden and visible text, showing the blue icon while
     * visible and the gray one while hidden.
     */
    @OnClick(R.id.login_ll_eye)
    public void eye() {
        if (mIsEye) {
            mEtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvEye.setImageResource(R.drawable.ic_eye_blue);
            Editable text = mEtPw.getText();
            // Changing the input type can move the cursor, so it is put back at the end of the
            // typed password.
            Selection.setSelection(text, text.length());
            mIsEye = false;
        } else {
            mEtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIvEye.setImageResource(R.drawable.ic_eye_gray);
            Editable text = mEtPw.getText();
            Selection.setSelection(text, text.length());
            mIsEye = true;
        }
    }

    @OnClick(R.id.login_tv_login)
    public void login() {
        String phone = mEtPhone.getText().toString();
        String pw = mEtPw.getText().toString();
        checkInputLogin(phone, pw);
    }

    /**
     * Checks run in order and only the first failure is shown: empty phone, empty password, phone
     * length not 11, password shorter than 6. For example, phone "12345" with a non-empty password
     * gives the invalid number toast, and an 11-digit phone with "abc12" gives the short password
     * toast. The login is posted only when all checks pass and a network is available.
     */
    private void checkInputLogin(String phone, String pw) {
        boolean phoneIsEmpty = Kits.Empty.check(phone);
        boolean pwIsEmpty = Kits.Empty.check(pw);
        if (phoneIsEmpty) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (pwIsEmpty) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(context, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else if (pw.length() < 6) {
            Toast.makeText(context, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                postLogin(phone, pw);
            } else {
                ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
            }
        }
    }

    private void postLogin(String phone, String pw) {
        String encodePw = null;
        try {
            // The server receives the lowercased MD5 of the password, not the plain text; if
            // encoding throws, the stack trace is printed and passwd is added as JSON null.
            encodePw = Codec.MD5.encode(pw).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tel", phone);
        jsonObject.addProperty("passwd", encodePw);
        showLoading();
        commonLogin(jsonObject);

    }

    /**
     * Three buttons open other sign-in or account screens, and the WeChat and QQ icons start UMeng
     * authorization, whose result reaches authListener.
     */
    @OnClick({R.id.login_tv_new_account, R.id.login_tv_forget_pw, R.id.login_iv_weixin, R.id.login_iv_phone, R
            .id.login_iv_qq})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.login_tv_new_account://注册账号界面
                Router.newIntent(this)
                        .to(RegisterActivity.class)
                        .launch();
                break;
            case R.id.login_tv_forget_pw://忘记密码界面
                Router.newIntent(this)
                        .to(ForgetPwActivity.class)
                        .launch();
                break;
            case R.id.login_iv_phone://短信登陆界面
                Router.newIntent(this)
                        .to(SmsLoginActivity.class)
                        .launch();
                break;
            case R.id.login_iv_weixin://友盟SDK 微信登录
                mShareAPI.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.login_iv_qq://友盟SDK QQ登录
                mShareAPI.getPlatformInfo(context, SHARE_MEDIA.QQ, authListener);
                break;
            default:
                break;
        }
    }

    /**
     * Final login step shared by all three JSON shapes. On status 200 with a user, the user is
     * saved to LitePal, the "user_status" preference is set to true, and the groups are fetched
     * with the returned token and uid; a 200 with no user is reported as a wrong account or
     * password.
     */
    private void commonLogin(JsonObject jsonObject) {
        mOkHttp.post().url(ApiConstant.USER_LOGIN)
                .tag(LoginActivity.this)
                .jsonParams(jsonObject.toString())
                .enqueue(new IDGsonResponseHandler<BaseResult<UserBean>>() {
                    @Override
                    public void onSuccess(int statusCode, BaseResult<UserBean> response) {
                        if (response.getStatus() == 200) {
                            UserBean user = response.getData();
                            if (user != null) {
                                user.save();
                                SPUtils.getInstance().put("user_status", true);
                                getUserGroupListData(user.getToken(),user.getUid());
                            } else {
                                ToastUtils.getInstance(context).showToast("账号或密码错误");
                                hideLoading();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context,response.getStatus());
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * Second step of the chain: fetches the user's groups with the token in the "X-user-token"
     * header and saves each one. It moves on to products even when the list is null; only a
     * non-200 status or a failure stops the chain.
     */
    public void getUserGroupListData(String token,String userId) {
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", token)
                .url(ApiConstant.GROUP_LIST_BY_USER + userId)
                .enqueue(new IDGsonResponseHandler<CommonListResult<GroupBean>>() {
                    @Override
                    public void onSuccess(int statusCode, CommonListResult<GroupBean> response) {
                        if (response.getStatus() == 200) {
                            List<GroupBean> data = response.getData();
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    GroupBean groupBean = data.get(i);
                                    groupBean.save();
                                }
                            }
                            getProductListData(userId, token);
                        } else {
                            NetErrorConstant.netStatusHandle(context,response.getStatus());
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    private void getProductListData(String userId, String token) {
        mOkHttp.get()
                .tag(LoginActivity.this)
                .url(ApiConstant.PRODUCT_LIST_GROUP+userId+"/0")
                .addHeader("X-user-token", token)
                .enqueue(new IDGsonResponseHandler<ProductListBean>() {
                    @Override
                    public void onSuccess(int statusCode, ProductListBean response) {
                        // The indicator is hidden as soon as a response is parsed, whatever its
                        // status.
                        hideLoading();
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                List<ProductListBean.DataBean> data = response.getData();
                                if (data.size() != 0) {
                                    for (int i = 0; i < data.size(); i++) {
                                        ProductListBean.DataBean dataBean = data.get(i);
                                        String history = dataBean.getData();
                                        Log.d(TAG, "onSuccess:历史记录最后 " + history +dataBean.getProduct().getType());
                                        ProductListBean.DataBean.ProductBean product = dataBean.getProduct();
                                        // Each product is copied into a ProductInfoBean by
                                        // serializing it with Gson and reading it back, so only
                                        // fields with matching JSON names are filled; the entry's
                                        // own data string becomes its history.
                                        String s = new Gson().toJson(product);
                                        ProductInfoBean productInfoBean = new Gson().fromJson(s, ProductInfoBean.class);
                                        productInfoBean.setHistory(history);
                                        // Results of earlier saves are ignored. Only a successful
                                        // save of the last product opens MainActivity and finishes
                                        // this screen, so with three products a failed third save
                                        // keeps the user here.
                                        if (i == data.size()-1) {
                                            boolean save = productInfoBean.save();
                                            if (save) {
                                                Router.newIntent(context)
                                                        .to(MainActivity.class)
                                                        .launch();
                                                context.finish();
                                            }
                                        }else {
                                            productInfoBean.save();
                                        }
                                    }
                                } else {
                                    // An empty product list goes straight to MainActivity; when
                                    // the data itself is null, nothing navigates and the screen
                                    // stays open.
                                    Router.newIntent(context)
                                            .to(MainActivity.class)
                                            .launch();
                                    context.finish();
                                }
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paired onResume and onPause calls let UMeng analytics time the page session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
