/*
 * Shows the voice-reminder menu screen. initData sets the title and reads an optional "product"
 * parcelable from the launching intent. Taps on two menu rows then open the recording screen, and
 * the back icon calls finish(). The base activity takes its layout from getLayoutId, and newP
 * returns no presenter.
 */
package com.valdemex.android.ui.activity.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.bean.ProductInfoBean;
import com.umeng.analytics.MobclickAgent;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 语音提醒
 */
public class VoiceWarnActivity extends XActivity implements CancelAdapt {

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    /**
     * Stays null when the intent carried no extras, and is then forwarded as a null extra.
     */
    private ProductInfoBean mProductBean;

    @Override
    public void initData(Bundle savedInstanceState) {
        mTvTitle.setText("语音提醒");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mProductBean = extras.getParcelable("product");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_warn;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Both menu rows open VoiceRecordActivity. Only the record row forwards mProductBean; the
     * upload row launches it with no extras.
     */
    @OnClick({R.id.voice_warn_rl_record_voice,
            R.id.voice_warn_rl_upload_music,
            R.id.top_bar_iv_return})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.top_bar_iv_return:
                finish();
                break;
            case R.id.voice_warn_rl_record_voice:
                Router.newIntent(this).to(VoiceRecordActivity.class).putParcelable("product", mProductBean).launch();
                break;
            case R.id.voice_warn_rl_upload_music:
                Router.newIntent(this).to(VoiceRecordActivity.class).launch();
                break;
            default:
                break;
        }
    }

    /**
     * Umeng's onResume and onPause calls are paired, so page time is counted between them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
