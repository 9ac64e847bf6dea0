/*
 * Signs a user in with a phone number and an SMS code, then downloads and stores the user's groups
 * and products before opening MainActivity. sendCode checks the number, starts a 60-second
 * countdown on the send button and posts the number to the SMS endpoint. smsLogin checks the
 * input, shows a loading indicator and posts phone and code as JSON. A 200 reply with data saves
 * the user and sets a "user_status" flag. getUserGroupListData and then getProductListData follow,
 * each started from the previous success callback, and each sends the token in an X-user-token
 * header. onDestroy cancels any running countdown.
 */
package com.valdemex.android.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.google.gson.Gson;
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
import com.valdemex.android.net.response.RawResponseHandler;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信登录界面
 */
public class SmsLoginActivity extends XActivity implements CancelAdapt {
    /**
     * These four fields are filled when SmsLoginActivity_ViewBinding binds the layout and are set
     * back to null by its unbind.
     */
    @BindView(R.id.sms_login_et_phone)
    EditText mEtPhone;
    @BindView(R.id.sms_login_et_code)
    EditText mEtCode;
    @BindView(R.id.sms_login_tv_send_code)
    TextView mTvSendCode;
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    /**
     * Log tag for the Log.d calls in the product and send-code callbacks.
     */
    private String TAG="短信登录界面";
    /**
     * Shared client taken from the application singleton when the activity is constructed; the
     * group, product and send-code requests are tagged with this activity.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Holds the most recently started countdown so onDestroy can cancel it; it stays null until a
     * code is first sent.
     */
    private CountDownTimer mTimer;
    @Override
    public void initData(Bundle savedInstanceState) {
        mTvTitle.setText(R.string.sms_login);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sms_login;
    }

    @Override
    public Object newP() {
        // No presenter is created, so every network call is made directly from this activity.
        return null;
    }

    //短信登录
    @OnClick(R.id.sms_login_btn)
    public void smsLogin() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        // Only the length is checked, so any trimmed input of exactly 11 characters passes, while
        // 10 or 12 characters are rejected.
        if (phone.length() != 11) {
            Toast.makeText(context, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else if (code.length() == 0) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            // The indicator is shown before the network check, so the offline branch must hide it
            // again.
            showLoading();
            if (NetworkUtils.isNetworkAvailable(context)){
                postSmsLogin(phone, code);
            }else {
                hideLoading();
                ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
            }
        }
    }

    /**
     * Builds the body {"tel": phone, "code": code}; a JSONException is only printed, and whatever
     * was put so far is still sent.
     */
    private void postSmsLogin(final String phone, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", phone);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is parsed into BaseResult<UserBean>; transport errors reach onFailure, while
        // server-side errors arrive in onSuccess as a non-200 status.
        mOkHttp.post()
                .url(ApiConstant.USER_LOGIN)
                .jsonParams(jsonObject.toString())
                .enqueue(new IDGsonResponseHandler<BaseResult<UserBean>>() {
                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(int statusCode, BaseResult<UserBean> response) {
                                // The indicator is hidden as soon as the login reply arrives, so
                                // the group and product requests that follow run without it.
                                hideLoading();
                                // A non-200 status goes to NetErrorConstant.netStatusHandle, and a
                                // 200 with null data is reported as a wrong account or password.
                                if (response.getStatus() == 200) {
                                    if (response.getData() != null) {
                                        UserBean userBean = response.getData();
                                        // The flag and the user are saved before groups are
                                        // fetched, so they stay stored even if a later step fails.
                                        SPUtils.getInstance().put("user_status", true);
                                        userBean.save();
                                        getUserGroupListData(userBean.getToken(),userBean.getUid());
                                    } else {
                                        Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    NetErrorConstant.netStatusHandle(context,response.getStatus());
                                }
                            }
                        }
                );
    }
      //获取用户组的数据
    public void getUserGroupListData(final String token,final String userId){
        // The user id is appended to GROUP_LIST_BY_USER, and tag(this) ties the request to this
        // activity.
        mOkHttp.get().tag(this).addHeader("X-user-token",token).url(ApiConstant.GROUP_LIST_BY_USER+userId)
                .enqueue(new IDGsonResponseHandler<CommonListResult<GroupBean>>() {
                    @Override
                    public void onSuccess(int statusCode, CommonListResult<GroupBean> response) {
                        if (response.getStatus()==200){
                            List<GroupBean> data = response.getData();
                            // An empty or null list still moves on to the product step.
                            if (data!=null){
                                for (int i = 0; i < data.size(); i++) {
                                    GroupBean groupBean = data.get(i);
                                    // Each group is saved one by one, and the result of save is
                                    // not checked.
                                    groupBean.save();
                                }
                            }
                            // Note the argument order: getProductListData takes userId first and
                            // token second, the reverse of this method.
                            getProductListData(userId, token);
                        }else {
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

    //获取产品列表数据
    private void getProductListData(String userId, final String token) {
        // The URL is PRODUCT_LIST_GROUP followed by the user id and "/0"; for example, user id
        // "42" gives PRODUCT_LIST_GROUP + "42/0".
        mOkHttp.get().tag(this).url(ApiConstant.PRODUCT_LIST_GROUP+userId+"/0").addHeader("X-user-token", token)
                .enqueue(new IDGsonResponseHandler<ProductListBean>() {
                    @Override
                    public void onSuccess(int statusCode, ProductListBean response) {
                        hideLoading();
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                List<ProductListBean.DataBean> data = response.getData();
                                // An empty list opens MainActivity at once, because there is no
                                // last item whose save could trigger navigation.
                                if (data.size()!=0){
                                    for (int i = 0; i < data.size(); i++) {
                                        ProductListBean.DataBean dataBean = data.get(i);
                                        String history = dataBean.getData();
                                        Log.d(TAG, "onSuccess:历史记录最后 "+history+dataBean.getProduct().getType());
                                        ProductListBean.DataBean.ProductBean product = dataBean.getProduct();
                                        // Converts ProductBean to ProductInfoBean by a Gson round
                                        // trip, so only fields whose JSON names match carry over;
                                        // the entry's history string is then set by hand.
                                        String s = new Gson().toJson(product);
                                        ProductInfoBean productInfoBean = new Gson().fromJson(s, ProductInfoBean.class);
                                        productInfoBean.setHistory(history);
                                        // Only the last save decides whether to navigate. With 3
                                        // products, items 0 and 1 are saved and their results
                                        // ignored; if saving item 2 returns true, MainActivity
                                        // opens and this screen finishes, and if it returns false
                                        // the screen stays open.
                                        if (i==data.size()-1) {
                                            boolean save = productInfoBean.save();
                                            if (save) {
                                                Router.newIntent(context).to(MainActivity.class).launch();
                                                context.finish();
                                            }
                                        }else {
                                            productInfoBean.save();
                                        }
                                    }
                                }else {
                                    Router.newIntent(context).to(MainActivity.class).launch();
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

    @OnClick(R.id.sms_login_tv_send_code)
    public void sendCode() {
        String phone = mEtPhone.getText().toString().trim();
        // Uses the same 11-character length rule as smsLogin.
        if (phone.length() != 11) {
            Toast.makeText(context, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts only when the request is sent, so an offline tap can be retried.
            if (NetworkUtils.isNetworkAvailable(context)){
                codeCountDownTimer();
                // The countdown starts before the request is sent, so the button is locked while
                // the request is in flight.
                postSendCode(phone);
            }else {
                ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
            }
        }
    }

    //发送验证码
    private void postSendCode(String phone) {
        // Unlike login, the number is sent with addParam rather than as a JSON body, and the reply
        // is handled as raw text and parsed here.
        mOkHttp.post().url(ApiConstant.SMS_SEND).addParam("tel", phone).tag(this)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Success is shown only for a reply status of 200.
                        int status = new Gson().fromJson(response, BaseResult.class).getStatus();
                        // Non-200 statuses use the same shared handler as the login flow.
                        if (status == 200) {
                            Toast.makeText(context, "发送验证码成功", Toast.LENGTH_SHORT).show();
                        } else {
                            NetErrorConstant.netStatusHandle(context, status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // The countdown keeps running.
                        Log.d(TAG, "onFailure: "+statusCode+":::"+error_msg);
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //设置验证码 时间 控制
    private void codeCountDownTimer() {
        // Counts down 60000 ms in 1000 ms steps; each tick shows whole seconds left, so 59500 ms
        // displays "59s". During the count the button cannot be clicked and is shown in grey.
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                mTvSendCode.setText(sec + "s");
                mTvSendCode.setClickable(false);
                mTvSendCode.setTextColor(getResources().getColor(R.color.colorText999));
            }

            @Override
            public void onFinish() {
                // When the count ends, the label, clickability and accent colour are restored so
                // another code can be requested.
                mTvSendCode.setText("发送验证码");
                mTvSendCode.setClickable(true);
                mTvSendCode.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }.start();
    }

    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is null if no code was ever sent on this screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session tracking needs the onResume call here paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
