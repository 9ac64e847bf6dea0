/*
 * Shows a product's brushing modes as a scaled carousel with a detail fragment underneath.
 * initData reads the product parcel from the launching intent and hands it to initCoverFlow.
 * initCoverFlow parses the product's custom JSON into mode beans, saves a serialized copy in
 * preferences, then filters and orders the modes by device type into mSortModeList. The pager
 * adapter, the first fragment and the page-change listener all index into that shared list by
 * position. Fragments live in device_plan_fl_content, tagged with each mode's description; a page
 * change hides the previous fragment and shows or creates the next one.
 */
package com.valdemex.android.ui.activity.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.google.gson.Gson;
import com.ms.banner.transformer.ScaleTransformer;
import com.valdemex.android.R;
import com.valdemex.android.bean.BrushModeAdapterBean;
import com.valdemex.android.bean.BrushModeBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.ui.adapter.DevicePlanPagerAdapter;
import com.valdemex.android.ui.fragment.mode.CleanModeFragment;
import com.valdemex.android.ui.fragment.mode.RecommendModeFragment;
import com.valdemex.android.utils.JsonUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.TypeJudgeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 刷牙方案轮播页面
 */
public class DevicePlanActivity extends XActivity implements CancelAdapt {


    /**
     * Log tag for this screen; only the product dump in initData uses it.
     */
    public static final String TAG = "设备方案";

    /**
     * 轮播部分
     */
    @BindView(R.id.vp_plan)
    ViewPager vp_plan;
    /**
     * Overlay whose touch events are forwarded to vp_plan in initCoverFlow, so swipes over it move
     * the carousel.
     */
    @BindView(R.id.rl_for_touch)
    RelativeLayout rl_for_touch;
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;

    /**
     * Container for the mode fragments; its id is the one every fragment transaction below adds
     * into.
     */
    @BindView(R.id.device_plan_fl_content)
    FrameLayout mFlContent;

    /**
     * Page shown before the latest selection; onPageSelected uses it to find and hide the outgoing
     * fragment. It starts at 0 to match the fragment that initCoverFlow adds for the first page.
     */
    private int lastSelectPosition = 0;
    private int currentSelectPosition = 0;//存储当前选中的item

    /**
     * Modes in carousel order after device-specific filtering; pager position n, in the adapter
     * and in onPageSelected, maps to element n here.
     */
    private  ArrayList<BrushModeAdapterBean> mSortModeList;
    private int[] mIconArrays;


    @Override
    public void initData(Bundle savedInstanceState) {

        mTvTitle.setText("刷牙方案");

        // Without extras or a non-null 'data' product nothing is built: the pager gets no adapter
        // and no fragment is added.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ProductInfoBean productBean = bundle.getParcelable("data");
            if (productBean != null) {
                Log.d(TAG, "initData: "+ new Gson().toJson(productBean));
                initCoverFlow(productBean);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initCoverFlow(ProductInfoBean productBean) {
        String jsModes = productBean.getCustomData();

        // The product's custom data is parsed as a JSON array of mode beans.
        List<BrushModeBean> brushModeList = JsonUtils.getEntityFromJson(jsModes, BrushModeBean.class);
        Gson gson = new Gson();
        // The list is serialized and saved under 'device_plan' before the per-device loops run, so
        // the saved string does not carry the isAvailable changes made below.
        String s = gson.toJson(brushModeList);
        SPUtils.getInstance().put("device_plan",s);

        // Created before the null check so the adapter below always gets a list, which stays empty
        // when parsing gave null.
        mSortModeList = new ArrayList<>();

        if (brushModeList != null) {

            // Each branch keeps only the mode codes it lists and picks an image for each; any
            // other code reaches that branch's default and gets no page.
            switch (TypeJudgeUtils.getDeviceType(productBean.getType())) {

                // Codes 0 to 3 are appended in input order and code 4 is inserted at the front.
                // For example, input modes 0, 2, 4, 1 give the order 4, 0, 2, 1. If 4 occurs
                // twice, the later one ends up first.
                case "T16GS":
                    for (int i = 0; i < brushModeList.size(); i++) {

                        String mode = brushModeList.get(i).getMode();

                        BrushModeAdapterBean adapterBean = new BrushModeAdapterBean();
                        switch (mode) {
                            case "0":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_clean_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "1":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_white_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "2":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_polish_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "3":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_protect_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "4":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_sensitive_big_gugong);
                                mSortModeList.add(0, adapterBean);
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                // Same ordering as T16GS, but every parsed mode, kept or not, is first marked
                // isAvailable '0'.
                case "T20GS":
                    for (int i = 0; i < brushModeList.size(); i++) {

                        brushModeList.get(i).setIsAvailable("0");
                        String mode = brushModeList.get(i).getMode();

                        BrushModeAdapterBean adapterBean = new BrushModeAdapterBean();
                        switch (mode) {
                            case "0":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_clean_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "1":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_white_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "2":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_polish_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "3":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_protect_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "4":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_sensitive_big_gugong);
                                mSortModeList.add(0, adapterBean);
                                break;


                            default:
                                break;
                        }
                    }
                    break;
                // Keeps codes 0, 1, 6 and 7 in input order with no reordering; each parsed mode is
                // first marked isAvailable '0'.
                case "T20G":
                    for (int i = 0; i < brushModeList.size(); i++) {

                        brushModeList.get(i).setIsAvailable("0");
                        String mode = brushModeList.get(i).getMode();

                        BrushModeAdapterBean adapterBean = new BrushModeAdapterBean();
                        switch (mode) {
                            case "0":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_clean_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "1":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_white_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "6":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_face_clean_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "7":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_face_massage_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                // Keeps only codes 8 and 9, in input order, after marking each parsed mode
                // isAvailable '0'.
                case "K6G":
                    for (int i = 0; i < brushModeList.size(); i++) {

                        brushModeList.get(i).setIsAvailable("0");
                        String mode = brushModeList.get(i).getMode();

                        BrushModeAdapterBean adapterBean = new BrushModeAdapterBean();
                        switch (mode) {

                            case "8":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_light_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            case "9":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_dark_big_gugong);
                                mSortModeList.add( adapterBean);
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                default:

                    // Six fixed slots give other devices a set order whatever the input order:
                    // codes 0, 1, 2, 10, 4 and 5 fill slots 0 to 5. For input 5, 0, 10 the result
                    // is 0, 10, 5. A repeated code overwrites its slot, so its last occurrence
                    // wins.
                    BrushModeAdapterBean[] adapterBeans = new BrushModeAdapterBean[6];

                    for (int i = 0; i < brushModeList.size(); i++) {

                        String mode = brushModeList.get(i).getMode();

                        BrushModeAdapterBean adapterBean = new BrushModeAdapterBean();
                        switch (mode) {
                            case "0":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_clean_big);
                                adapterBeans[0] = adapterBean;
                                break;
                            case "1":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_white_big);
                                adapterBeans[1] = adapterBean;
                                break;
                            case "2":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_polish_big);
                                adapterBeans[2] = adapterBean;
                                break;
                            case "10":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_protect_big);
                                adapterBeans[3] = adapterBean;
                                break;
                            case "4":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_sensitive_big);
                                adapterBeans[4] = adapterBean;
                                break;
                            case "5":
                                adapterBean.setBrushModeBean(brushModeList.get(i));
                                adapterBean.setImgResource(R.drawable.ic_device_plan_mode_recommend_big);
                                adapterBeans[5] = adapterBean;
                                break;
                            default:
                                break;
                        }
                    }

                    // Filled slots are appended in slot order; a mode missing from the custom
                    // data leaves no page.
                    for (BrushModeAdapterBean slot : adapterBeans) {
                        if (slot != null) {
                            mSortModeList.add(slot);
                        }
                    }
                    break;
            }
        }

        // The adapter is built from the same list that onPageSelected indexes, so positions agree
        // as long as the list is not changed after setup.
        DevicePlanPagerAdapter adapter = new DevicePlanPagerAdapter(mSortModeList);
        rl_for_touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the overlay go straight to the pager, and the pager's answer decides
                // whether the event counts as consumed.
                return vp_plan.dispatchTouchEvent(event);
            }
        });
        vp_plan.setAdapter(adapter);
        // Keeps three pages on each side of the current one attached rather than destroyed.
        vp_plan.setOffscreenPageLimit(3);
        // The true flag reverses the order in which child pages are drawn; ScaleTransformer
        // rescales each page as it scrolls.
        vp_plan.setPageTransformer(true, new ScaleTransformer());

        // onPageSelected is not called for the first page, so its fragment is added here. The
        // listener later depends on this fragment existing when it hides the page being left.
        if (mSortModeList.size() > 0) {
            BrushModeBean brushModeBean = mSortModeList.get(0).getBrushModeBean();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // A mode whose description equals the recommended-mode text gets
            // RecommendModeFragment; any other mode gets CleanModeFragment with its page position.
            if ("推荐模式".equalsIgnoreCase(brushModeBean.getDesc())) {
                // The description doubles as the fragment tag, which onPageSelected looks up.
                transaction.add(R.id.device_plan_fl_content, RecommendModeFragment.newInstance(brushModeBean, productBean), brushModeBean.getDesc());
            } else {
                transaction.add(R.id.device_plan_fl_content, CleanModeFragment.newInstance(0, brushModeBean, productBean), brushModeBean.getDesc());
            }
            transaction.commit();
        }

        vp_plan.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Positions are shifted first so that lastSelectPosition names the page being left
                // when the transaction is built.
                lastSelectPosition = currentSelectPosition;
                currentSelectPosition = position;


                BrushModeBean brushModeBean = mSortModeList.get(position).getBrushModeBean();


                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();


                // Fragments are found by description tag, so two modes with equal descriptions
                // share one fragment.
                Fragment currentFragment = fragmentManager.findFragmentByTag(brushModeBean.getDesc());
                Fragment fragment = fragmentManager.findFragmentByTag(mSortModeList.get(lastSelectPosition).getBrushModeBean().getDesc());
                // Hides the outgoing fragment; moving from page 0 to page 2, for example, hides
                // the fragment added for page 0 in initCoverFlow.
                transaction.hide(fragment);
                // The first visit to a page creates its fragment, and later visits only show the
                // existing one, so its state is kept. Going back from page 2 to page 0 hides page
                // 2's fragment and shows page 0's.
                if (currentFragment == null) {
                    if ("推荐模式".equalsIgnoreCase(brushModeBean.getDesc())) {
                        transaction.add(R.id.device_plan_fl_content, RecommendModeFragment.newInstance(brushModeBean, productBean), brushModeBean.getDesc());
                    } else {
                        transaction.add(R.id.device_plan_fl_content, CleanModeFragment.newInstance(position, brushModeBean, productBean), brushModeBean.getDesc());
                    }
                } else {
                    transaction.show(currentFragment);
                }

                transaction.commit();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_plan;
    }

    @Override
    public Object newP() {
        // Returning null gives this screen no presenter.
        return null;
    }


    /**
     * The top-bar return icon closes the screen.
     */
    @OnClick({R.id.top_bar_iv_return})
    public void click(View view) {

        switch (view.getId()) {

            case R.id.top_bar_iv_return:

                finish();
                break;
            default:

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking needs this onResume call paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
