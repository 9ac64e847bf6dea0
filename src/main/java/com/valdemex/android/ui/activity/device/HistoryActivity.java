/*
 * Shows a product's history as two pages, week and month, each a fragment created for the
 * productId extra from the intent. A RadioGroup above the pager and the pager itself are kept in
 * step in both directions. A checked button moves the pager without animation and restyles both
 * buttons, and a selected page checks the matching button. The static DeviceHomeActivity.isGuGong
 * flag picks both the layout and the accent colour of the checked button.
 */
package com.valdemex.android.ui.activity.device;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.valdemex.android.R;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.ui.adapter.HistoryFragmentAdapter;
import com.valdemex.android.ui.fragment.history.HistoryMonthFragment;
import com.valdemex.android.ui.fragment.history.HistoryWeekFragment;
import com.valdemex.android.ui.widget.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

public class HistoryActivity extends XActivity implements CancelAdapt {

    private static final String TAG = "HistoryActivity";
    @BindView(R.id.history_radioGroup)
    RadioGroup mRadioGroup;
    @BindView(R.id.history_rb_week)
    RadioButton mRbWeek;
    @BindView(R.id.history_rb_month)
    RadioButton mRbMonth;
    @BindView(R.id.history_viewPager)
    CustomViewPager mViewPager;

    private ProductInfoBean mProductInfoBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The data parcelable is read before the base onCreate runs, so it is already set for
        // anything the base class does during creation.
        Bundle extras = getIntent().getExtras();
        mProductInfoBean = extras.getParcelable("data");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // The id comes from a separate productId extra, not from the parcelable read in onCreate,
        // and is passed to both fragments.
        String productId = extras.getString("productId");
        Log.d(TAG, "initData:产品ID: " + productId);
        initRadioGroup();
        initViewPager(productId);

    }

    private void initViewPager(String productId) {

        mViewPager.setScanScroll(false);
        List<Fragment> fragmentList = new ArrayList<>();
        // List order fixes the page indexes, 0 for week and 1 for month, which both listeners
        // below depend on.
        fragmentList.add(HistoryWeekFragment.newInstance(productId));
        fragmentList.add(HistoryMonthFragment.newInstance(productId));

        HistoryFragmentAdapter adapter = new HistoryFragmentAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checks the button that matches the new page; positions other than 0 and 1 change
                // nothing.
                switch (position) {
                    case 0:
                        mRadioGroup.check(R.id.history_rb_week);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.history_rb_month);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initRadioGroup() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each case jumps the pager with smooth scrolling off and clears the other
                // button's background and colour. The checked button gets the rounded shape and
                // the accent colour, using the GuGong accent when that flag is set.
                switch (checkedId) {
                    case R.id.history_rb_week:
                        mViewPager.setCurrentItem(0, false);
                        mRbMonth.setBackgroundResource(0);
                        mRbMonth.setTextColor(getResources().getColor(R.color.colorPrimary));
                        mRbWeek.setBackgroundResource(R.drawable.history_top_rb_shape);
                        if (DeviceHomeActivity.isGuGong) {
                            mRbWeek.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
                        }else {
                            mRbWeek.setTextColor(getResources().getColor(R.color.colorAccent));
                        }

                        break;
                    case R.id.history_rb_month:
                        mViewPager.setCurrentItem(1, false);
                        mRbWeek.setBackgroundResource(0);
                        mRbWeek.setTextColor(getResources().getColor(R.color.colorPrimary));
                        mRbMonth.setBackgroundResource(R.drawable.history_top_rb_shape);
                        if (DeviceHomeActivity.isGuGong) {
                            mRbMonth.setTextColor(getResources().getColor(R.color.colorGuGongAccent));

                        }else {
                            mRbMonth.setTextColor(getResources().getColor(R.color.colorAccent));
                        }

                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The same flag chooses the accent colours in initRadioGroup, so the layout and the button
        // colours match.
        if (DeviceHomeActivity.isGuGong){
            return R.layout.activity_history_gugong;
        }else {
            return R.layout.activity_history;
        }

    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick(R.id.history_iv_close)
    public void close() {
        finish();
    }

    // 友盟统计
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
