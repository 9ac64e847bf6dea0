/*
 * Resets a password by phone number. sendCode asks the server to text a verification code and
 * starts a 60-second countdown that locks the send button. forgetPw sends the phone, code and
 * hashed new password to the reset endpoint; on a confirmed reset it clears SPUtils storage and
 * the local user, group and product tables, then opens LoginActivity. The eye icon toggles whether
 * the password is shown, with mIsEye recording the state. Both requests use the MyOkHttp client
 * taken from ValdemexApp, and their callbacks show toasts and, for the reset, hide the loading
 * indicator.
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
import cn.droidlover.xdroidmvp.router.Router;

import com.google.gson.Gson;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BaseResult;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.net.response.RawResponseHandler;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 忘记密码
 */
public class ForgetPwActivity extends XActivity implements CancelAdapt {

    private static final String TAG = "ForgetPwActivity";

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.forget_pw_iv_eye)
    ImageView mIvEye;
    @BindView(R.id.forget_pw_tv_send_code)
    TextView mTvSendCode;
    @BindView(R.id.forget_pw_et_phone)
    EditText mEtPhone;
    @BindView(R.id.forget_pw_et_code)
    EditText mEtCode;
    @BindView(R.id.forget_pw_et_password)
    EditText mEtPw;

    /**
     * True while the password is hidden, so the next tap on the eye reveals it; eye() flips it on
     * every tap.
     */
    private boolean mIsEye = true;
    private MyOkHttp mOkHttp;
    /**
     * Kept so onDestroy can cancel the countdown; it holds only the most recently started timer.
     */
    private CountDownTimer mTimer;

    public ForgetPwActivity() {
        // The client is fetched in the constructor, so it is ready before any click handler runs.
        mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pw;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        mTvTitle.setText(R.string.forget_password);
    }

    @OnClick(R.id.forget_pw_btn)
    public void forgetPw() {
        // Fields are only trimmed before sending; judging empty or malformed values is left to the
        // server's response.
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String psw = mEtPw.getText().toString().trim();

        // The loading indicator is shown before the network check, so every exit must hide it: the
        // offline branch does so here, and both callbacks in postModifyPw do it otherwise.
        showLoading();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
            hideLoading();
            return;
        }

        postModifyPw(phone, code, psw);
    }

    private void postModifyPw(String phone, String code, String pw) {
        String md5Pw = null;
        try {
            // The password goes out as an uppercase hex MD5 digest rather than as typed text.
            md5Pw = Codec.MD5.encode(pw).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("tel", phone);
            paramJson.put("code", code);
            // If hashing threw, md5Pw is still null, and JSONObject.put with a null value removes
            // the key, so the request would carry no passwd field.
            paramJson.put("passwd", md5Pw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as a PATCH whose body is the JSON object above.
        mOkHttp.patch()
                .url(ApiConstant.USER_RESET)
                .jsonParams(paramJson.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        // Two checks: status 200 means the server accepted the request, and data
                        // equal to 1 means the reset was applied; any other data value shows the
                        // failure toast, while any other status goes to
                        // NetErrorConstant.netStatusHandle.
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                ToastUtils.getInstance(context).showToast("密码重置成功");

                                //清空数据库该账号所有信息
                                SPUtils.getInstance().clear();
                                // deleteAll removes every row of each table, not only rows for
                                // this phone number.
                                LitePal.deleteAll(UserBean.class);
                                LitePal.deleteAll(GroupBean.class);
                                LitePal.deleteAll(ProductInfoBean.class);

                                // Login opens only after the stored preferences and tables have
                                // been cleared.
                                Router.newIntent(context).to(LoginActivity.class).launch();
                            } else {
                                ToastUtils.getInstance(context).showToast("密码重置失败");
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }

                        // Runs after all three onSuccess branches, so the indicator is hidden
                        // whatever the result.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();

                        hideLoading();
                    }
                });
    }

    /**
     * 点击眼睛切换密码可见/不可见
     */
    @OnClick(R.id.forget_pw_iv_eye)
    public void eye() {
        // Both branches put the cursor after the last character once the input type changes, so it
        // stays at the end of the typed password.
        if (mIsEye) {
            // The visible-password variation shows the characters while keeping the field a
            // password-style text input.
            mEtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvEye.setImageResource(R.drawable.ic_eye_blue);

            //设置切换后光标的位置
            Editable editable = mEtPw.getText();
            Selection.setSelection(editable, editable.length());

            mIsEye = false;
        } else {
            mEtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIvEye.setImageResource(R.drawable.ic_eye_gray);

            //设置切换后光标的位置
            Editable editable = mEtPw.getText();
            Selection.setSelection(editable, editable.length());

            mIsEye = true;
        }
    }

    @OnClick(R.id.forget_pw_tv_send_code)
    public void sendCode() {
        String phone = mEtPhone.getText().toString().trim();

        // Unlike forgetPw, no loading indicator is shown for this request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
            return;
        }
        // The countdown starts before the request is queued, so the button stays locked for 60
        // seconds whether or not the code is sent.
        codeCountDownTimer();
        postSendCode(phone);
    }

    private void postSendCode(String phone) {
        mOkHttp.post()
                .tag(this)
                .url(ApiConstant.SMS_SEND)
                .addParam("tel", phone)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Only the status field of the raw body is read; 200 means the code was
                        // sent, and any other value goes to the shared status handler.
                        int status = new Gson().fromJson(response, BaseResult.class).getStatus();
                        if (status == 200) {
                            ToastUtils.getInstance(context).showToast("发送验证码成功");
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

    //控制发送验证码计时器
    private void codeCountDownTimer() {
        // Counts down 60000 ms in 1000 ms ticks; the integer division truncates, so 59980 ms left
        // shows "59s".
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                mTvSendCode.setText(sec + "s");
                // Clickability and the grey colour are set again on every tick, and onFinish
                // restores the clickable state, the accent colour and the original text.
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

    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is only created after the first send-code tap, so it may still be null here.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics session covers only the time the
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
