/*
 * Lets a logged-in user edit their nickname, pick a province/city/area address and choose one of
 * ten wallpaper images, then sends these with a PATCH request and, once the server confirms,
 * writes them into the locally stored UserBean. initData fills the title bar, then initIntentData
 * reads the login state and posts MSG_LOAD_DATA, whose handler starts one background thread to
 * parse province.json into three parallel picker lists. When parsing ends, MSG_LOAD_SUCCESS sets
 * isLoaded, and only then does tapping the address open the picker. Meanwhile initView fills the
 * fields from the stored UserBean and builds the wallpaper list, and Save sends the request only
 * when the network is up and the user is logged in.
 */
package com.valdemex.android.ui.activity.user;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.AddressJsonBean;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.activity.decoration.BgDecoration;
import com.valdemex.android.ui.adapter.BackGroundChooseAdapter;
import com.valdemex.android.utils.JsonUtils;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.valdemex.android.utils.XConvertUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 首页管理
 */

public class HomeSettingActivity extends XActivity implements CancelAdapt {

    private static final String TAG = "HomeSettingActivity";

    /**
     * Message codes for mHandler: load data starts the parse thread, load success marks the picker
     * as ready, and load failed shows a toast.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.top_bar_tv_right)
    TextView mTvSave;
    @BindView(R.id.home_setting_et_nick)
    EditText mEtNick;
    @BindView(R.id.home_setting_tv_address)
    TextView mTvAddress;
    @BindView(R.id.rv_back_bg)
    RecyclerView rv_back_bg;

    private BackGroundChooseAdapter adapter;
    /**
     * Index into the ten-image list built in initBackground; it is sent as "wallpaper" and stored
     * back as a decimal string.
     */
    private int mCurrentSelectPosition;
    private UserBean mUserBean;
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    private String mToken;
    private String mUserId;
    private boolean mIsLogin;

    /**
     * These three lists are parallel: index p is a province, optionsCity.get(p).get(c) is a city
     * name, and optionsCounty.get(p).get(c) holds that city's area names.
     */
    private ArrayList<AddressJsonBean> optionsProvince = new ArrayList<>();
    private ArrayList<ArrayList<String>> optionsCity = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> optionsCounty = new ArrayList<>();

    /**
     * Set only from handleMessage on the main thread, and read by click to decide whether the
     * picker may open.
     */
    private boolean isLoaded = false;

    private Thread thread;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 解析数据 比较消耗时间 放在子线程中操作
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    // Sent by parseData when the JSON cannot be parsed; initJsonData still goes on
                    // and sends MSG_LOAD_SUCCESS, so the picker then opens with whatever provinces
                    // were parsed before the error.
                    Toast.makeText(HomeSettingActivity.this, "获取位置失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
        mTvSave.setVisibility(View.VISIBLE);
        mTvSave.setText("保存");
        mTvTitle.setText("首页管理");

        initIntentData();
        initView();
    }

    private void initIntentData() {
        // When the flag is false, mToken and mUserId stay null and the Save button does nothing.
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        if (mIsLogin) {
            // The first stored UserBean row is taken as the current user.
            UserBean userBean = LitePal.findFirst(UserBean.class);
            mToken = userBean.getToken();
            mUserId = userBean.getUid();
        }
        //预加载城市数据
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    private void initView() {
        // This same instance is updated and saved after a successful request, so the screen and
        // the local store share one object.
        mUserBean = LitePal.findFirst(UserBean.class);
        //用户昵称
        if (Kits.Empty.check(mUserBean.getUsername())) {
            mEtNick.setText(mUserBean.getTel());
        } else {
            mEtNick.setText(mUserBean.getUsername());
        }
        //用户地址
        if (!Kits.Empty.check(mUserBean.getAddress())) {
            mTvAddress.setText(mUserBean.getAddress());
        }
        //选择的背景
        if (!Kits.Empty.check(mUserBean.getWallpaper())) {
            // The wallpaper is stored as the decimal index into the list built in initBackground();
            // with none stored, the first image is used.
            mCurrentSelectPosition = Integer.valueOf(mUserBean.getWallpaper());
        } else {
            mCurrentSelectPosition = 0;
        }
        //初始化背景
        initBackground();
    }

    private void initBackground() {
        //初始化背景
        rv_back_bg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The order of additions fixes the saved index: position 0 is ic_wallpaper_01 and position
        // 9 is ic_wallpaper_10.
        ArrayList<Integer> imgResource = new ArrayList<>();
        imgResource.add(R.drawable.ic_wallpaper_01);
        imgResource.add(R.drawable.ic_wallpaper_02);
        imgResource.add(R.drawable.ic_wallpaper_03);
        imgResource.add(R.drawable.ic_wallpaper_04);
        imgResource.add(R.drawable.ic_wallpaper_05);
        imgResource.add(R.drawable.ic_wallpaper_06);
        imgResource.add(R.drawable.ic_wallpaper_07);
        imgResource.add(R.drawable.ic_wallpaper_08);
        imgResource.add(R.drawable.ic_wallpaper_09);
        imgResource.add(R.drawable.ic_wallpaper_10);

        adapter = new BackGroundChooseAdapter(R.layout.item_bg_choose, imgResource);
        // Marks the stored selection before the list is shown, so the current wallpaper is
        // highlighted on open.
        adapter.setChoosePosition(mCurrentSelectPosition);
        // Spacing between images is 5dp, converted to pixels for this device.
        rv_back_bg.addItemDecoration(new BgDecoration(XConvertUtils.dip2px(getApplicationContext(), 5f)));
        rv_back_bg.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // A tap only changes the local selection; nothing is sent until Save.
                mCurrentSelectPosition = position;
                adapter.setChoosePosition(mCurrentSelectPosition);
                // Rebinds every item so the previous highlight is cleared and the new one is
                // drawn.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_setting;
    }

    @Override
    public Object newP() {
        // No presenter is used; all work is done in this activity.
        return null;
    }

    @OnClick({R.id.top_bar_iv_return, R.id.top_bar_tv_right, R.id.home_setting_tv_address})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.top_bar_iv_return:
                finish();
                break;
            case R.id.top_bar_tv_right://保存
                // When offline, a toast is shown; when online but not logged in, the tap does
                // nothing.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (mIsLogin) {
                        final String address = mTvAddress.getText().toString();
                        final String name = mEtNick.getText().toString().trim();
                        // Addresses built by the picker always contain spaces ("province city
                        // area"), so a picked or stored picker address is sent. Any text without a
                        // space is sent as null instead.
                        updateUserInfo(address.contains(" ") ? address : null, name);
                    }
                } else {
                    ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
                }
                break;
            case R.id.home_setting_tv_address:
                if (isLoaded) {
                    showPickerView();
                } else {
                    ToastUtils.getInstance(context).showToast("位置正在获取");
                }
                break;
        }
    }

    private void updateUserInfo(final String address, final String name) {
        // The loading indicator is hidden in both the success and failure callbacks.
        showLoading();
        JSONObject object = new JSONObject();
        try {
            object.put("id", mUserId);
            object.put("wallpaper", mCurrentSelectPosition);
            object.put("username", name);
            // On Android, JSONObject.put with a null value removes the key, so a null address
            // leaves "address" out of the request body.
            object.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends a PATCH request to the user-update endpoint, authenticated by the token header;
        // the reply is parsed into ForgetPwBean.
        mOkHttp.patch()
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.USER_UPDATE)
                .jsonParams(object.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        // A status of 200 with data 1 means the update was applied; any other
                        // status is passed to NetErrorConstant, and data other than 1 shows a
                        // failure toast.
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                // The local copy changes only after the server confirms. The
                                // wallpaper is saved as a string such as "3", which initView
                                // parses back into an index.
                                mUserBean.setUsername(name);
                                mUserBean.setAddress(address);
                                mUserBean.setWallpaper(String.valueOf(mCurrentSelectPosition));
                                mUserBean.save();
                                ToastUtils.getInstance(context).showToast("保存成功");
                                finish();
                            } else {
                                ToastUtils.getInstance(context).showToast("保存失败");
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Called when no usable reply arrives; the local UserBean is left
                        // unchanged.
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String address = optionsProvince.get(options1).getPickerViewText() + " " +
                        optionsCity.get(options1).get(option2) + " " +
                        optionsCounty.get(options1).get(option2).get(options3);
                mTvAddress.setText(address);
            }
        })
                .setTitleText("位置选择")
                .setSubCalSize(16)
                .setTitleSize(16)
                .setContentTextSize(16)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .build();

        // The lists passed here must line up by index, as initJsonData builds them.
        pvOptions.setPicker(optionsProvince, optionsCity, optionsCounty);//三级选择器
        pvOptions.show();
    }

    private void initJsonData() {//解析数据
        // Runs on the background thread started by MSG_LOAD_DATA and reads province.json through
        // JsonUtils.
        String JsonData = new JsonUtils().getAddressJson(HomeSettingActivity.this, "province.json");//获取json文件数据
        ArrayList<AddressJsonBean> jsonBean = parseData(JsonData);//解析数据

        // 添加省份数据
        optionsProvince = jsonBean;

        // For each province, city names and per-city area lists are appended in the same order, so
        // the indices match across optionsCity and optionsCounty.
        for (int i = 0; i < jsonBean.size(); i++) {// 遍历省份
            ArrayList<String> CityList = new ArrayList<>();// 该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();// 该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {// 遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);// 添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();// 该城市的所有地区列表
                // 如果无地区数据，添加空字符串占位
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // Keeps each city's area list non-empty, so the third picker column always has
                    // an entry at index 0.
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);
            }
            // 添加该省所有地区数据
            optionsCity.add(CityList);
            optionsCounty.add(Province_AreaList);
        }
        // Sent even after a parse error, so isLoaded becomes true with empty or partial lists.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Each array element is turned into an AddressJsonBean on its own. The first exception stops
     * the loop, posts MSG_LOAD_FAILED and returns the entries parsed before it.
     */
    private ArrayList<AddressJsonBean> parseData(String result) {// Gson 解析
        ArrayList<AddressJsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                AddressJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), AddressJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消网络请求
        mOkHttp.cancel(this);
        //清除消息
        if (mHandler != null) {
            // Drops queued messages so none is handled after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page statistics need matching onResume and onPause calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
