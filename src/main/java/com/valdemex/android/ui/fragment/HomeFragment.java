/*
 * Hosts the home screen: a wallpaper, the account name, and a tab strip whose pages are one fixed
 * page followed by one page per stored group. onStart calls initView each time the fragment
 * starts, so the wallpaper, name and tabs are rebuilt from LitePal rows on every return. The pager
 * adapter and the tab list are built in the same order, so tab i matches page i. A MaskEvent
 * received over EventBus on the main thread shows two overlay layouts and turns off the top
 * buttons, tab taps and pager swiping until a later event turns them back on.
 */
package com.valdemex.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.event.MaskEvent;
import com.valdemex.android.ui.activity.device.SearchDeviceActivity;
import com.valdemex.android.ui.activity.group.ProductManagerActivity;
import com.valdemex.android.ui.activity.user.HomeSettingActivity;
import com.valdemex.android.ui.adapter.TabFragmentAdapter;
import com.valdemex.android.ui.fragment.home.GroupFragment;
import com.valdemex.android.ui.fragment.home.ValdemexFragment;
import com.valdemex.android.ui.widget.CustomTabSelectedListener;
import com.valdemex.android.ui.widget.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class HomeFragment extends XFragment implements CancelAdapt {

    public final static String TAG = "HomeFragment";

    @BindView(R.id.home_tv_account)
    TextView mTvAccount;

    @BindView(R.id.home_tabLayout)
    TabLayout mTabLayout;

    @BindView(R.id.home_viewPager)
    CustomViewPager mViewPager;

    @BindView(R.id.home_iv_setting)
    ImageView mIvSetting;

    @BindView(R.id.home_iv_add)
    ImageView mIvAdd;

    @BindView(R.id.home_fl_top)
    FrameLayout mFlTop;

    @BindView(R.id.home_fl_root)
    FrameLayout mFlRoot;

    @BindView(R.id.home_iv_wallpaper)
    ImageView mIvWallpaper;

    // 壁纸列表
    private int[] mWallpaperArray = {
            R.drawable.ic_wallpaper_01,
            R.drawable.ic_wallpaper_02,
            R.drawable.ic_wallpaper_03,
            R.drawable.ic_wallpaper_04,
            R.drawable.ic_wallpaper_05,
            R.drawable.ic_wallpaper_06,
            R.drawable.ic_wallpaper_07,
            R.drawable.ic_wallpaper_08,
            R.drawable.ic_wallpaper_09,
            R.drawable.ic_wallpaper_10
    };

    // tab 图标列表
    private int[] mTabIconArray = {
            R.drawable.home_tab_01_selector,
            R.drawable.home_tab_02_selector,
            R.drawable.home_tab_03_selector,
            R.drawable.home_tab_04_selector,
            R.drawable.home_tab_05_selector,
            R.drawable.home_tab_06_selector,
            R.drawable.home_tab_07_selector,
            R.drawable.home_tab_08_selector

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the subscription spans the fragment's whole
        // life rather than one view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps unregister from running for a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start rather than once in initData, so user or group changes saved on
        // other screens show when the user returns.
        initView();
    }

    /**
     * 初始化视图数据
     */
    private void initView() {
        // The first stored user supplies the wallpaper index, name and phone number, so this row
        // must exist.
        UserBean userBean = LitePal.findFirst(UserBean.class);
        String wallpaper = userBean.getWallpaper();
        String name = userBean.getUsername();
        String tel = userBean.getTel();
        int currentItem = 0;
        // The wallpaper string holds an index into mWallpaperArray. An empty string gives 0 and
        // ic_wallpaper_01, and "4" gives ic_wallpaper_05. Only 0 to 9 have an entry.
        if (Kits.Empty.check(wallpaper)) {
            currentItem = 0;
        } else {
            currentItem = Integer.parseInt(wallpaper);
        }
        // 设置壁纸
        mIvWallpaper.setImageResource(mWallpaperArray[currentItem]);
        // Shows the user name, falling back to the phone number when the name is empty.
        if (Kits.Empty.check(name)) {
            mTvAccount.setText(tel);
        } else {
            mTvAccount.setText(name);
        }
        // Every stored group becomes a page and a tab, in the order findAll returns them. This one
        // list feeds both builders, which keeps pages and tabs aligned.
        List<GroupBean> groupBeanList = LitePal.findAll(GroupBean.class);
        initTabLayout(groupBeanList);
        Log.d(TAG, "initView: Home");
    }

    /**
     * 初始化 tab 布局数据
     */
    private void initTabLayout(List<GroupBean> groupBeanList) {
        // 预加载数量
        mViewPager.setOffscreenPageLimit(0);
        // Page 0 is always ValdemexFragment, matching the fixed first tab, and group i becomes page
        // i + 1. The tab list built in newTab must keep this same order.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new ValdemexFragment());
        for (int i = 0; i < groupBeanList.size(); i++) {
            GroupBean dataBean = groupBeanList.get(i);
            String groupName = dataBean.getName();
            String groupId = dataBean.getUid();
            Log.d(TAG, "initTabLayout: " + groupName + ">>>" + groupId);
            fragments.add(GroupFragment.newInstance(groupId,groupName));
        }
        // Uses the child fragment manager because the pages are nested in this fragment. A new
        // adapter replaces the old one on every start.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // 加tab
        newTab(groupBeanList);
    }

    /**
     * 加 Tab
     */
    private void newTab(List<GroupBean> dataBeanList) {
        // 添加前先删除所有tab
        mTabLayout.removeAllTabs();
        // Fixed first tab, paired with ValdemexFragment at page 0.
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon("罗曼", R.drawable.home_tab_01_selector)));
        // Each group's icon is a numeric string used as an index into mTabIconArray. For example,
        // "2" selects home_tab_03_selector. Only 0 to 7 have an entry.
        for (int i = 0; i < dataBeanList.size(); i++) {
            GroupBean dataBean = dataBeanList.get(i);
            String name = dataBean.getName();
            int icon = Integer.parseInt(dataBean.getIcon());
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabIcon(name, mTabIconArray[icon])));
        }

        // Links swipes to the tab highlight and tab taps to the pager, so they stay in step in
        // both directions. The links of an earlier start are dropped first.
        mViewPager.clearOnPageChangeListeners();
        mTabLayout.clearOnTabSelectedListeners();
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new CustomTabSelectedListener(mViewPager));
    }

    /**
     * 创建自定义 tab 视图
     */
    private View tabIcon(String name, int iconRes) {
        // Inflated with no parent, because the tab adopts it as its custom view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_tab, null);
        TextView textView = (TextView) view.findViewById(R.id.item_main_tab_text);
        textView.setText(name);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_main_tab_icon);
        imageView.setImageResource(iconRes);
        return view;
    }

    /**
     * A single handler serves all three top views and chooses the screen by view id.
     */
    @OnClick({R.id.home_iv_setting, R.id.home_iv_add, R.id.home_tv_account})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.home_tv_account:
                Router.newIntent(getActivity()).to(HomeSettingActivity.class).launch();
                break;
            case R.id.home_iv_add:
                Router.newIntent(getActivity()).to(SearchDeviceActivity.class).launch();
                break;
            case R.id.home_iv_setting:
                Router.newIntent(getActivity()).to(ProductManagerActivity.class).launch();
                // Only this branch also finishes the host activity.
                context.finish();
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, where the view changes below must
     * happen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMask(MaskEvent event) {
        // true shows both overlays and disables input; false hides them and restores input.
        if (event.isShowMask()) {
            mFlRoot.setVisibility(View.VISIBLE);
            mFlTop.setVisibility(View.VISIBLE);
            tabIsClickable(false);
        } else {
            mFlTop.setVisibility(View.GONE);
            mFlRoot.setVisibility(View.GONE);
            tabIsClickable(true);
        }
    }

    /**
     * 设置顶部按钮、tab 和滑动是否可用
     */
    private void tabIsClickable(boolean isClick) {
        mIvAdd.setClickable(isClick);
        mTvAccount.setClickable(isClick);
        mIvSetting.setClickable(isClick);
        // The TabLayout's first child is taken as the LinearLayout that holds one view per tab.
        // Toggling each child blocks tab taps while the strip stays visible.
        LinearLayout viewGroup = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view != null) {
                view.setClickable(isClick);
            }
        }
        // Passes the same flag to the custom pager, so swiping between pages is blocked together
        // with the taps.
        mViewPager.setScanScroll(isClick);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible span is recorded under TAG.
        MobclickAgent.onPageStart(TAG);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
