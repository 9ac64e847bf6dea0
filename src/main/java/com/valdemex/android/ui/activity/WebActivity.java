/*
 * Shows a title and a web page inside the web_ll_root layout, choosing both from the launching
 * intent's "type" extra. Types 0, 1, 3 and 4 load bundled asset pages with fixed titles, and type
 * 0 further picks one of three pages by "position". Type 2 takes both the url and the title from
 * the intent. loadHtml() embeds an AgentWeb view for the chosen address. The back arrow finishes
 * the activity, and Umeng page statistics follow onResume and onPause.
 */
package com.valdemex.android.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.just.agentweb.AgentWeb;
import com.valdemex.android.R;
import com.umeng.analytics.MobclickAgent;

import me.jessyan.autosize.internal.CancelAdapt;

public class WebActivity extends XActivity implements CancelAdapt {

  @BindView(R.id.top_bar_tv_title)
  TextView mTvTitle;
  @BindView(R.id.web_ll_root)
  LinearLayout mLinearLayout;

  @Override
  public void initData(Bundle savedInstanceState) {


    // A missing "type" extra defaults to 0, and "position" also defaults to 0, so an intent with
    // no extras shows the first asset page.
    int type = getIntent().getIntExtra("type", 0);
    if (type == 0) {
      int position = getIntent().getIntExtra("position", 0);
      String url = null;
      if (position == 0) {
        mTvTitle.setText("儿童口腔保健");
        url = "file:///android_asset/teeth_baike/baike01.html";

      } else if (position == 1) {
        mTvTitle.setText("老年人口腔保健");
        url = "file:///android_asset/teeth_baike/baike02.html";
      } else if (position == 2) {
        mTvTitle.setText("孕妇口腔保健");
        url = "file:///android_asset/teeth_baike/baike03.html";
      }

      loadHtml(url);
    } else if (type == 1) {
      mTvTitle.setText("关于我们");
      loadHtml("file:///android_asset/about_us/about_us.html");

    } else if (type == 2) {

      // Type 2 passes the caller's url and title extras through as given.
      String url = getIntent().getStringExtra("url");
      String title = getIntent().getStringExtra("title");
      mTvTitle.setText(title);
      loadHtml(url);

    } else if (type == 3) {
      mTvTitle.setText("使用帮助");
      loadHtml("file:///android_asset/use_help/speak.html");
    } else if (type == 4) {

      mTvTitle.setText("用户协议及隐私权政策");
      loadHtml("file:///android_asset/user_agreement/agreement.html");
    }


  }

  /**
   * Each call builds a new AgentWeb that fills mLinearLayout, with an accent-coloured progress
   * indicator of height 2.
   */
  private void loadHtml(String url) {
    AgentWeb.with(this)
        .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        .useDefaultIndicator()
        .setIndicatorColorWithHeight(getResources().getColor(R.color.colorAccent), 2)
        .createAgentWeb()
        .ready()
        .go(url);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_web;
  }

  @Override
  public Object newP() {
    return null;
  }


  /**
   * Bound to the top bar return view; it finishes the activity with no further cleanup.
   */
  @OnClick(R.id.top_bar_iv_return)
  public void close() {
    finish();
  }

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
