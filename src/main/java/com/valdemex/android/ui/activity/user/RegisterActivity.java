/*
 * Runs the phone registration screen, where the user enters an 11-character phone number, a
 * password typed twice and an SMS code. Tapping send starts a 60-second countdown and requests a
 * code. Tapping register validates the input locally, then chains two asynchronous posts: first it
 * checks the code, and only when the server reports it valid does it submit the phone, the
 * upper-cased MD5 of the password and any social ID read from the launching intent. The loading
 * indicator shown before this chain is hidden on each exit path of either callback. The countdown
 * timer is kept in a field so it can be cancelled when the screen is destroyed.
 */
package com.valdemex.android.ui.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Codec;
import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.google.gson.Gson;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BaseResult;
import com.valdemex.android.bean.RegisterBean;
import com.valdemex.android.bean.ResponseSmsCheck;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.net.response.RawResponseHandler;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends XActivity implements CancelAdapt {
    private static final String TAG = "RegisterActivity";
    @BindView(R.id.register_et_phone)
    EditText mEtPhone;
    @BindView(R.id.register_et_password)
    EditText mEtPw;
    @BindView(R.id.register_et_confirm_password)
    EditText mEtConfirmPw;
    @BindView(R.id.register_et_code)
    EditText mEtCode;
    @BindView(R.id.register_iv_eye)
    ImageView mIvEye;
    @BindView(R.id.register_iv_confirm_eye)
    ImageView mIvConfirmEye;
    @BindView(R.id.register_tv_send_code)
    TextView mTvSendCode;
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    /**
     * True while the password field is masked; eye() flips it on each toggle, starting from
     * masked.
     */
    private boolean mIsEye = true;
    private boolean mIsConfirmEye = true;
    /**
     * Shared HTTP client taken from the application singleton when the activity is constructed,
     * used by every request on this screen.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Set only when the intent flags equal 1; sent as qqId when non-null.
     */
    private String mQqUid;
    /**
     * Set only when the intent flags equal 2; sent as wxId when non-null.
     */
    private String mWeixinId;
    /**
     * Holds the latest countdown so onDestroy can cancel it.
     */
    private CountDownTimer mTimer;

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        mTvTitle.setText(R.string.register);
        // The raw intent flags select which extra is read: 1 reads "qq", 2 reads "weixin", and any
        // other value leaves both null, so registration posts only the phone and password.
        int flags = getIntent().getFlags();
        if (flags == 1) {
            mQqUid = getIntent().getStringExtra("qq");
        } else if (flags == 2) {
            mWeixinId = getIntent().getStringExtra("weixin");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * 注册点击事件
     */
    @OnClick(R.id.register_btn)
    public void register() {
        // All four inputs are trimmed, so surrounding spaces never count toward the length checks
        // below.
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String pw = mEtPw.getText().toString().trim();
        String confirmPw = mEtConfirmPw.getText().toString().trim();


        // Checks run in order and only the first failure is shown; e.g. a 10-character phone shows
        // the phone error even if the passwords also differ. Only the length is checked, so any 11
        // characters pass.
        if (phone.length() != 11) {
            Toast.makeText(context, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else if (code.length() == 0) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (pw.length() < 6) {
            Toast.makeText(context, "密码不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (!pw.equals(confirmPw)) {
            Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Loading is shown here and hidden only inside the request callbacks of
                // postCheckCode or postRegister.
                showLoading();
                postCheckCode(phone, code, pw);
            } else {
                ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
            }
        }
    }

    private void checkInput(String phone, String code, String pw, String confirmPw) {
    }

    /**
     * 注册请求
     *
     * @param phone 手机号
     * @param pw    密码
     */
    private void postRegister(final String phone, String pw) {
        // The password is sent as its MD5 encoding, upper-cased, rather than as typed.
        String encode = null;
        try {
            encode = Codec.MD5.encode(pw).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is built as a JSON object and sent as a JSON string, unlike the single
            // params of the SMS requests.
            jsonObject.put("tel", phone);
            jsonObject.put("passwd", encode);
            // Social IDs are added only when set, linking the new account to the ID passed in at
            // launch.
            if (mQqUid != null) {
                jsonObject.put("qqId", mQqUid);
            }
            if (mWeixinId != null) {
                jsonObject.put("wxId", mWeixinId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOkHttp.post()
                .url(ApiConstant.USER_ADD)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<RegisterBean>() {
                    @Override
                    public void onSuccess(int statusCode, RegisterBean response) {
                        Log.d(TAG, "onSuccess: " + new Gson().toJson(response));
                        // Success needs both status 200 and data equal to 1; only then does the
                        // screen close. Any other status goes to the shared error handler.
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                ToastUtils.getInstance(context).showToast("注册成功");
                                finish();
                            } else {
                                ToastUtils.getInstance(context).showToast("注册失败");
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        // Hidden after every branch, since register() showed it before the code
                        // check began.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.d(TAG, "onFailure: " + error_msg);
                        // On transport failure, a network error is shown and loading is cleared,
                        // leaving the form filled so the user can retry.
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * First step of registration. The pw argument is only carried through to postRegister, and the
     * code is not sent again there.
     */
    private void postCheckCode(final String phone, String code, final String pw) {
        mOkHttp.post()
                .url(ApiConstant.SMS_CHECK)
                .addParam("tel", phone)
                .addParam("code", code)
                .enqueue(new GsonResponseHandler<ResponseSmsCheck>() {
                    @Override
                    public void onSuccess(int statusCode, ResponseSmsCheck response) {
                        Log.d(TAG, "验证码: " + statusCode + "::::" + response);
                        // Here the status arrives as a string, unlike the integer status of the
                        // other responses, hence the string comparison and the parse before the
                        // error handler.
                        if ("200".equals(response.getStatus())) {
                            if (response.getData()) {
                                // Connectivity is checked again because the code check finished
                                // asynchronously; if it was lost, loading is hidden here because
                                // postRegister will not run.
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    // Loading stays visible; postRegister's callbacks hide it.
                                    postRegister(phone, pw);
                                } else {
                                    ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
                                    hideLoading();
                                }
                            } else {
                                ToastUtils.getInstance(context).showToast("验证码验证失败");
                                hideLoading();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, Integer.parseInt(response.getStatus()));
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.d(TAG, "验证码: " + statusCode + "::::" + error_msg);
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }
    /**
     * 发送验证码事件
     */
    @OnClick(R.id.register_tv_send_code)
    public void sendCode() {
        // Requesting a code needs only the phone, with the same 11-character check as register().
        String phone = mEtPhone.getText().toString().trim();
        if (phone.length() != 11) {
            Toast.makeText(context, "手机号码不合法", Toast.LENGTH_SHORT).show();
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The countdown starts before the request, so the send button stays locked even if
                // sending then fails.
                codeCountDownTimer();
                postSendCode(phone);
            } else {
                ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
            }
        }
    }

    private void postSendCode(String phone) {
        mOkHttp.post()
                .url(ApiConstant.SMS_SEND)
                .addParam("tel", phone)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // The raw body is parsed into BaseResult only to read its status.
                        int status = new Gson().fromJson(response, BaseResult.class).getStatus();
                        if (status == 200) {
                            Toast.makeText(context, "发送短信验证码成功", Toast.LENGTH_SHORT).show();
                        } else {
                            NetErrorConstant.netStatusHandle(context, status);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.d(TAG, "onFailure: " + error_msg);
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 开启验证码倒计时
     */
    private void codeCountDownTimer() {
        // Runs 60 seconds with 1-second ticks; onTick shows whole seconds left by integer
        // division, e.g. 59999 ms shows "59s".
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long time = millisUntilFinished / 1000;
                mTvSendCode.setText(time + "s");
                // Disabling on every tick keeps the send button unclickable for the whole
                // countdown until onFinish restores it.
                mTvSendCode.setClickable(false);
                mTvSendCode.setTextColor(getResources().getColor(R.color.colorText999));
            }

            @Override
            public void onFinish() {
                mTvSendCode.setText("发送验证码");
                mTvSendCode.setClickable(true);
                mTvSendCode.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }.start();
    }

    /**
     * 眼睛点击事件
     */
    @OnClick(R.id.register_iv_eye)
    public void eye() {
        // Changing the input type moves the caret, so after each switch the selection is reset to
        // the end of the text.
        if (mIsEye) {
            mEtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvEye.setImageResource(R.drawable.ic_eye_blue);
            Editable editable = mEtPw.getText();
            Selection.setSelection(editable, editable.length());
            mIsEye = false;
        } else {
            mEtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIvEye.setImageResource(R.drawable.ic_eye_gray);
            Editable editable = mEtPw.getText();
            Selection.setSelection(editable, editable.length());
            mIsEye = true;
        }
    }

    /**
     * 确认眼睛点击事件
     */
    @OnClick(R.id.register_iv_confirm_eye)
    public void confirmEye() {
        // Same toggle as eye(), with its own flag so the two fields show or hide independently.
        if (mIsConfirmEye) {
            mEtConfirmPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvConfirmEye.setImageResource(R.drawable.ic_eye_blue);
            Editable editable = mEtConfirmPw.getText();
            Selection.setSelection(editable, editable.length());
            mIsConfirmEye = false;
        } else {
            mEtConfirmPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIvConfirmEye.setImageResource(R.drawable.ic_eye_gray);
            Editable editable = mEtConfirmPw.getText();
            Selection.setSelection(editable, editable.length());
            mIsConfirmEye = true;
        }
    }

    /**
     * 关闭界面
     */
    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested; cancelling stops ticks from updating views after
        // the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
