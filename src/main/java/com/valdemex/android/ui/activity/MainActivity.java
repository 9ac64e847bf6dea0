/*
 * Main screen that hosts four fragment pages (home, activity, mall, me) in a CustomViewPager
 * linked to a TabLayout built from custom icon-and-label tabs. initData first checks Bluetooth
 * through BleManager and asks the system to turn it on if it is off, then builds the pages and
 * tabs. The activity registers with EventBus in onCreate and unregisters in onDestroy; while
 * registered, a TokenErrorEvent closes the screen and a MaskEvent shows or hides a bottom overlay
 * and makes the tabs unclickable or clickable again. Back must be pressed twice within two seconds
 * to exit, and resume and pause are reported to MobclickAgent.
 */
package com.valdemex.android.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.common.AppManager;
import com.valdemex.android.event.MaskEvent;
import com.valdemex.android.event.TokenErrorEvent;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.ui.adapter.TabFragmentAdapter;
import com.valdemex.android.ui.fragment.AdvertFragment;
import com.valdemex.android.ui.fragment.HomeFragment;
import com.valdemex.android.ui.fragment.MallFragment;
import com.valdemex.android.ui.fragment.MeFragment;
import com.valdemex.android.ui.widget.CustomTabSelectedListener;
import com.valdemex.android.ui.widget.CustomViewPager;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends XActivity implements CancelAdapt {

    /**
     * Request code passed to startActivityForResult for the Bluetooth prompt, which
     * onActivityResult matches on when the prompt returns.
     */
    private static final int REQUEST_BLUE_ENABLE = 3;

    @BindView(R.id.main_tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.main_viewPager)
    CustomViewPager mViewPager;
    @BindView(R.id.main_bottom_mask)
    View mBottomMask;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint, because the current time minus 0 is far above 2000.
     */
    private long mPressTime = 0;
    /**
     * Taken from the application singleton when the activity object is constructed, so ValdemexApp
     * must already hold its instance by then.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is what lets tokenError and showMask receive events, and it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check skips unregistering when this object is not registered.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it calls finish().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tokenError(TokenErrorEvent event) {
        //关闭首页
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The Bluetooth prompt opens as a separate activity, so initTabLayout still runs right
        // after it and the tabs are built underneath.
        checkBlueEnable();

        initTabLayout();

    }

    /**
     * 判断蓝牙是否开启，并申请打开蓝牙
     */
    private void checkBlueEnable() {
        // A device without BLE support only gets a toast; a supported device with Bluetooth off
        // gets the system enable dialog, and one with Bluetooth on gets nothing.
        boolean isSupportBle = BleManager.getInstance().isSupportBle();
        if (isSupportBle) {
            boolean blueEnable = BleManager.getInstance().isBlueEnable();
            if (!blueEnable) {// 蓝牙未开启
                // 请求打开 Bluetooth
                Intent requestBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(requestBtIntent, REQUEST_BLUE_ENABLE);
            }
        } else {
            ToastUtils.getInstance(context).showToast("该设备不支持蓝牙");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_BLUE_ENABLE:
                break;
        }
    }

    /**
     * 显示蒙版，禁用底部按钮
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMask(MaskEvent event) {
        // A true flag shows the overlay and blocks tab taps, and a false flag hides it and allows
        // them again, so the two always change together.
        if (event.isShowMask()) {
            mBottomMask.setVisibility(View.VISIBLE);
            tabIsClickable(false);
        } else {
            mBottomMask.setVisibility(View.GONE);
            tabIsClickable(true);
        }
    }

    /**
     * 禁用tab控件
     *
     * @param isClick
     */
    private void tabIsClickable(boolean isClick) {
        // Relies on the TabLayout's first child being the LinearLayout strip that holds one view
        // per tab; a different child type makes this cast throw ClassCastException.
        LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(isClick);
            }
        }
    }

    /**
     * 初始化TabLayout，绑定ViewPager
     */
    private void initTabLayout() {
        //不允许扫描滚动
        mViewPager.setScanScroll(false);
        // Fragment order must match the tab order in newTab, because pager position and tab
        // position are linked by index: 0 home, 1 activity, 2 mall, 3 me.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new AdvertFragment());
        fragments.add(new MallFragment());
        fragments.add(new MeFragment());
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // Tabs are added after the adapter is set, and the listeners that link them to the pager
        // are attached last, inside newTab.
        newTab();
    }

    /**
     * 选项卡
     */
    private void newTab() {
        // Each tab carries an inflated custom view instead of the default text, with its label and
        // a selector drawable for the selected and unselected icons.
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon("首页", R.drawable.main_tab_01_selector)));
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon("活动", R.drawable.main_tab_02_selector)));
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon("商城", R.drawable.main_tab_03_selector)));
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon("我的", R.drawable.main_tab_04_selector)));
        // Linking goes both ways: a pager page change updates the selected tab, and a tab
        // selection moves the pager through CustomTabSelectedListener.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new CustomTabSelectedListener(mViewPager));

    }

    private View tabIcon(String name, int imgId) {
        // Inflated with a null parent, so layout params on the root of item_main_tab are not
        // applied here, and the TabLayout gives the view its own.
        View view = LayoutInflater.from(this).inflate(R.layout.item_main_tab, null);
        TextView tv = view.findViewById(R.id.item_main_tab_text);
        tv.setText(name);
        ImageView img = view.findViewById(R.id.item_main_tab_icon);
        img.setImageResource(imgId);
        return view;
    }

    @Override

    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public Object newP() {
        // Returning null means this screen has no presenter.
        return null;
    }

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // Example: with mPressTime 0, a press at 10000 ms gives 10000 > 2000, so the hint shows
        // and mPressTime becomes 10000; a press at 11500 gives 1500, which is not above 2000, so
        // the app exits.
        if ((nowTime - mPressTime) > (2 * 1000)) {// 比较两次按键时间差
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mPressTime = nowTime;
        } else {// 退出程序

            AppManager.getInstance().exitApp(MainActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so MobclickAgent can track how long this page is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
