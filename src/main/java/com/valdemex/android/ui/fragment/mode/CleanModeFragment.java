/*
 * Shows one brushing mode's settings (strength, duration in seconds and motor speed) from the
 * fragment arguments and lets the user change them. Confirm sends them to the matching connected
 * Bluetooth device. updateFirmMode turns on FFB1 notifications, and 500 ms later FFB2
 * notifications; once FFB2 is on, writeModeParams writes a 9-byte frame to FFB1. The FFB1 reply
 * sets mIsBrushModeSuccess, and the FFB2 handler reads that flag to decide whether to parse the
 * device's echo. A parsed echo is saved into the "device_plan" preference, posted as a
 * BrushModeEvent and, when the user is logged in and online, uploaded by PATCH. mStrength,
 * mCleanTime and mSpeed hold the values the sliders and speed grid currently show.
 */
package com.valdemex.android.ui.fragment.mode;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BrushModeBean;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.ble.callback.BleNotifyCallback;
import com.valdemex.android.ble.callback.BleWriteCallback;
import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.exception.BleException;
import com.valdemex.android.ble.utils.HexUtil;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.event.BrushModeEvent;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.adapter.ModeSpeedChooseAdapter;
import com.valdemex.android.ui.widget.seekbar.SignSeekBar;
import com.valdemex.android.utils.DeviceSpeedUtils;
import com.valdemex.android.utils.JsonUtils;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implementing CancelAdapt keeps AutoSize screen adaptation off for this fragment.
 */
public class CleanModeFragment extends XFragment implements CancelAdapt {

    public static final String MODE_CLEAN = "0";
    public static final String MODE_WHITE = "1";
    public static final String MODE_POLISH = "2";
    public static final String MODE_PROTECT_TOOTH = "3";
    public static final String MODE_SENSITIVE = "4";
    //牙齿按摩
    public static final String MODE_TOOTH_MASSAGE = "6";
    //面部清洁
    public static final String MODE_FACE_CLEAN = "7";
    //面部按摩
    public static final String MODE_FACE_MASSAGE = "8";
    public static final String MODE_LIGHT = "9";
    public static final String MODE_DARK = "10";
    private static final String TAG = "CleanModeFragment";
    @BindView(R.id.clean_mode_strength_seekBar)
    SignSeekBar mSeekBarStrength;
    @BindView(R.id.clean_mode_clean_seekBar)
    SignSeekBar mSeekBarClean;
    @BindView(R.id.clean_mode_tv_clean_time)
    TextView mTvCleanTime;
    @BindView(R.id.rv_speed)
    RecyclerView rv_speed;
    private int mPosition;
    private BrushModeBean mBrushModeBean;
    /**
     * Duration in seconds. initView replaces this default with the mode's duration, and the clean
     * slider then sets it to 30 × progress.
     */
    private int mCleanTime = 12;
    /**
     * Strength level 0, 1 or 2, which maps to the strength slider positions 0, 50 and 100.
     */
    private int mStrength = 1;
    /**
     * Speed that is sent to the device. initView replaces this default with the mode's revolution,
     * and a tap on the speed grid replaces it again.
     */
    private int mSpeed = 35000;
    private ProductInfoBean mDataBean;
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Set by the FFB1 reply listener and read by the FFB2 echo handler. updateFirmMode resets it
     * before each write.
     */
    private boolean mIsBrushModeSuccess;
    private String mUserId;
    private String mToken;
    private boolean mIsLogin;
    private ModeSpeedChooseAdapter adapter;
    private List<Integer> speeds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before the view exists, so initView can use mBrushModeBean and
        // mDataBean.
        initIntentData();
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        // The token and uid come from the first stored UserBean only when the "user_status" flag
        // is set. They become the request header and the userId for the upload.
        if (mIsLogin) {
            UserBean userBean = LitePal.findFirst(UserBean.class);
            mToken = userBean.getToken();
            mUserId = userBean.getUid();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initView sets the slider positions before initSeekBar attaches the listeners, so those
        // first setProgress calls cannot rewrite mStrength or mCleanTime. For example, a duration
        // of 90 keeps mCleanTime at 90 even though the clean slider shows 4 (120 s).
        initView();
        initSeekBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the upload that postModeDataToServer tagged with this fragment, so its callbacks
        // do not run after destruction.
        mOkHttp.cancel(this);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        String strength = mBrushModeBean.getStrength();
        String revolution = mBrushModeBean.getRevolution();
        int duration = mBrushModeBean.getDuration();
        String isAvailable = mBrushModeBean.getIsAvailable();

        rv_speed.setLayoutManager(new GridLayoutManager(getContext(),4));
        // The speed choices depend on the product type. The grid shows them in four columns.
        speeds = DeviceSpeedUtils.getDeviceSpeed(mDataBean.getType());

        adapter = new ModeSpeedChooseAdapter(R.layout.item_speed,speeds);

        // Highlights the first speed whose text equals the stored revolution. If no speed matches,
        // nothing is highlighted, but mSpeed still takes the revolution below.
        for (int i=0;i<speeds.size();i++){
            if (String.valueOf(speeds.get(i)).equals(revolution)){
                adapter.setChoosePosition(i);
                break;
            }
        }

        mSpeed = Integer.parseInt(revolution);

        rv_speed.setAdapter(adapter);
        // Strength codes "0", "1" and "2" move the slider to 0, 50 or 100. Any other code leaves
        // the slider alone and mStrength at 1.
        switch (strength) {
            case "0":
                mStrength = 0;
                mSeekBarStrength.setProgress(0);
                break;
            case "1":
                mStrength = 1;
                mSeekBarStrength.setProgress(50);
                break;
            case "2":
                mStrength = 2;
                mSeekBarStrength.setProgress(100);
                break;
            default:
                break;
        }
        mCleanTime = duration;
        // The duration is split for display. For example, 150 s gives 2 min 30 s.
        int second = mCleanTime % 60;
        int min = mCleanTime / 60;
        mTvCleanTime.setText(min + "分" + second + "秒");
        // Each clean slider step is 30 s and the range is clamped to 4..12 steps (120..360 s). For
        // example, 150 → 5, 60 → 2 → 4, and 400 → 13 → 12.
        int progress = mCleanTime / 30;
        if (progress < 4) {
            progress = 4;
        } else if (progress > 12) {
            progress = 12;
        }
        mSeekBarClean.setProgress(progress);

        // When the mode is unavailable, the strength slider is disabled and no click listener is
        // set on the speed grid. openFFB2Notify then sends the bean's own strength and revolution.
        if ("0".equals(isAvailable)) { //不可用，置灰
            mSeekBarStrength.setEnabled(false);
            mSeekBarStrength.setSecondTrackColor(getResources().getColor(R.color.c_6a6865));
            mSeekBarStrength.setThumbColor(getResources().getColor(R.color.c_6a6865));
            mSeekBarStrength.setTrackColor(getResources().getColor(R.color.c_6a6865));
        } else {

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    // Moves the highlight to the tapped speed and stores that speed.
                    // notifyDataSetChanged redraws the grid so the old highlight clears.
                    CleanModeFragment.this.adapter.setChoosePosition(position);

                    CleanModeFragment.this.mSpeed = speeds.get(position);

                    CleanModeFragment.this.adapter.notifyDataSetChanged();
                }
            });

            mSeekBarStrength.setEnabled(true);
            // The enabled slider colours depend on the DeviceHomeActivity.isGuGong flag, the same
            // flag that chooses the layout.
            if (DeviceHomeActivity.isGuGong){
                mSeekBarStrength.setSecondTrackColor(getResources().getColor(R.color.colorGuGongAccent));
                mSeekBarStrength.setThumbColor(getResources().getColor(R.color.colorGuGongAccent));
                mSeekBarStrength.setTrackColor(getResources().getColor(R.color.colorGuGongAccent));
            }else {
                //默认正常模式
                mSeekBarStrength.setSecondTrackColor(getResources().getColor(R.color.c_CCECED));
                mSeekBarStrength.setThumbColor(getResources().getColor(R.color.colorAccent));
                mSeekBarStrength.setTrackColor(getResources().getColor(R.color.c_CCECED));
            }

        }
    }

    private void initIntentData() {
        if (getArguments() != null) {
            // These keys must match the ones written in newInstance.
            mPosition = getArguments().getInt("position");
            mBrushModeBean = (BrushModeBean) getArguments().getSerializable("brush");
            mDataBean = getArguments().getParcelable("data");
        }
    }

    private void initSeekBar() {
        mSeekBarStrength.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only the exact positions 0, 50 and 100 change mStrength. Any other progress
                // value keeps the previous level.
                if (progress == 0) {
                    mStrength = 0;
                } else if (progress == 50) {
                    mStrength = 1;
                } else if (progress == 100) {
                    mStrength = 2;
                }
            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
            }
        });
        mSeekBarClean.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Progress is counted in 30 s steps. For example, progress 7 gives 210 s, shown as
                // 3 min 30 s, and stored in mCleanTime.
                int second = 30 * progress % 60;
                int min = 30 * progress / 60;
                mTvCleanTime.setText(min + "分" + second + "秒");
                mCleanTime = 30 * progress;
            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The layout is chosen from the static isGuGong flag at the moment the layout is
        // requested.
        return DeviceHomeActivity.isGuGong?R.layout.fragment_clean_mode_gugong:R.layout.fragment_clean_mode;
    }

    @Override
    public Object newP() {
        // No presenter is used; all of the work happens inside the fragment.
        return null;
    }

    @OnClick(R.id.clean_mode_btn)
    public void confirm() {
        // The mode code comes from the bean. An empty code falls back to 0.
        int mode = 0;
        if (!TextUtils.isEmpty(mBrushModeBean.getMode())) {
            mode = Integer.parseInt(mBrushModeBean.getMode());
        }

        //判断设备是否属于当前用户
        if (mDataBean.getIsBelong() == 2) {
            // The stored MAC is converted with StringUtils.stringToMac before it is compared to
            // the connected devices' addresses. Every connected device that matches is sent the
            // mode.
            List<BleDevice> connectedDevices = BleManager.getInstance().getAllConnectedDevice();
            if (connectedDevices.size() == 0) {
                Toast.makeText(context, "暂无设备连接", Toast.LENGTH_SHORT).show();
            } else {
                boolean isConnected = false;
                for (int i = 0; i < connectedDevices.size(); i++) {
                    if (connectedDevices.get(i).getMac().equals(StringUtils.stringToMac(mDataBean.getMac()))) {
                        isConnected = true;
                        BleDevice bleDevice = connectedDevices.get(i);
                        //设置刷牙模式
                        updateFirmMode(bleDevice, mode, mCleanTime, mStrength, mSpeed);
                    }
                }
                if (!isConnected) {
                    Toast.makeText(getContext(), "该设备未连接", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // A device that does not belong to the user (isBelong other than 2) only gets a
            // message dialog. Its confirm button has no action and a text size of 46.
            new CircleDialog.Builder().setRadius(16)
                    .setText(getString(R.string.no_belong_dialog))
                    .setPositive("确定", null)
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textSize = 46;
                        }
                    })
                    .show(getFragmentManager());
        }
    }

    //设置刷牙模式
    private void updateFirmMode(BleDevice bleDevice, int mode, int duration, int strength, int speed) {
        // Only this write's FFB1 reply counts, not the flag left by an earlier one.
        mIsBrushModeSuccess = false;
        // Looks up service ffb0 and its characteristics ffb1 and ffb2. FFB1 carries the write and
        // its reply, and FFB2 carries the device's echo of the mode parameters.
        BluetoothGatt bluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"));
        //写刷牙模式参数
        BluetoothGattCharacteristic FFB1 = gattService.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic FFB2 = gattService.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
        //开启数据交互通道通知
        openFFB1Notify(bleDevice, FFB1);
        //开启FFB2通知
        openFFB2Notify(bleDevice, FFB1, FFB2, mode, duration, strength, speed);
    }

    //开启FFB2通知
    private void openFFB2Notify(final BleDevice bleDevice, final BluetoothGattCharacteristic FFB1, final BluetoothGattCharacteristic FFB2, final int mode, final int duration, final int strength, final int speed) {
        //延迟500毫秒再开启
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is created on the calling (click) thread. FFB2 notification is
                // requested 500 ms after the FFB1 request, and the parameters are written only
                // after FFB2 notification is confirmed on.
                BleManager.getInstance().notify(
                        bleDevice,
                        FFB2.getService().getUuid().toString(),
                        FFB2.getUuid().toString(),
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                Log.d(TAG, "onNotifySuccess: FFB2");
                                //通知开启成功后才开始发送指令
                                String isAvailable = mBrushModeBean.getIsAvailable();
                                // For an unavailable mode, the bean's strength and revolution are
                                // sent in place of the slider and grid values. The mode and
                                // duration are passed through either way.
                                if ("0".equals(isAvailable)) {
                                    //不可用
                                    writeModeParams(bleDevice, FFB1, mode, duration, Integer.parseInt(mBrushModeBean.getStrength()), Integer.parseInt(mBrushModeBean.getRevolution()));
                                } else {
                                    //可用
                                    writeModeParams(bleDevice, FFB1, mode, duration, strength, speed);
                                }
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                Log.d(TAG, "onNotifyFailure: 开启ffb2通知失败" + exception.toString());
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                //忽略含090401或0601的反馈
                                String broadcast = HexUtil.formatHexString(data);
                                // Notifications that contain either substring are ignored. Any
                                // other notification is treated as the mode echo, but only after
                                // FFB1 has reported success.
                                if (!broadcast.contains("090401") && !broadcast.contains("0601")) {
                                    //发送刷牙模式成功才开始保存设置参数
                                    if (mIsBrushModeSuccess) {
                                        //解析设备返回的模式参数
                                        int modeContent = StringUtils.bytes1ToInt(data, 3);
                                        // The echo is parsed with the same layout the write uses:
                                        // byte 3 is the mode, byte 4 the strength, bytes 5–6 the
                                        // time and bytes 7–8 the speed. So the device's values are
                                        // what gets saved, not the UI values.
                                        int time = StringUtils.bytes2ToInt(data, 5);
                                        String modePosition = String.valueOf(modeContent);
                                        String strength = String.valueOf(StringUtils.bytes1ToInt(data, 4));
                                        String speed = String.valueOf(StringUtils.bytes2ToInt(data, 7));
                                        String desc = mBrushModeBean.getDesc();
                                        // The saved plan JSON is reused as the customData field of
                                        // the upload.
                                        String customData = saveModeData(modePosition, strength, time, speed, desc);
                                        EventBus.getDefault().post(new BrushModeEvent(time, desc, modeContent, strength, speed));
                                        // The local save and the event have already happened at
                                        // this point. Being offline only shows a toast, and a
                                        // logged-out user skips the upload without any message.
                                        if (NetworkUtils.isNetworkAvailable(CleanModeFragment.this.context)) {
                                            if (mIsLogin) {
                                                postModeDataToServer(customData, time, modeContent, desc);
                                            }
                                        } else {
                                            Toast.makeText(CleanModeFragment.this.context, R.string.not_net, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        String hexString = HexUtil.formatHexString(data);
                                        Log.d(TAG, "设置刷牙模式: 失败" + hexString);
                                    }
                                }
                            }
                        });
            }
        }, 500);
    }

    //保存刷牙模式本地数据
    private String saveModeData(String modePosition, String strength, int time, String speed, String desc) {
        // Reads the stored plan list. The entry whose mode equals modePosition (ignoring case)
        // gets the new values and latest "1", and every other entry gets latest "0". If no entry
        // matches, all entries end up "0".
        String jsonString = SPUtils.getInstance().getString("device_plan");
        ArrayList<BrushModeBean> entityFromJson = JsonUtils.getEntityFromJson(jsonString, BrushModeBean.class);
        if (entityFromJson != null) {
            for (int i = 0; i < entityFromJson.size(); i++) {
                BrushModeBean brushModeBean = entityFromJson.get(i);
                if (modePosition.equalsIgnoreCase(brushModeBean.getMode())) {
                    //选择的模式
                    brushModeBean.setDesc(desc);
                    brushModeBean.setMode(modePosition);
                    brushModeBean.setDuration(time);
                    brushModeBean.setRevolution(speed);
                    brushModeBean.setStrength(strength);
                    brushModeBean.setLatest("1");
                } else {
                    //未选择的模式
                    brushModeBean.setLatest("0");
                }
            }
        }
        Gson gson = new Gson();
        String json = gson.toJson(entityFromJson);
        SPUtils.getInstance().put("device_plan", json);
        // Returns the value read back from preferences, so the caller gets exactly what was
        // stored.
        String string = SPUtils.getInstance().getString("device_plan");
        Log.d(TAG, "saveModeData: " + string);
        return string;
    }

    //设置刷牙参数保存到服务端
    private void postModeDataToServer(String customData, int time, int mode, String des) {
        // Each response path, success or failure, ends with hideLoading.
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries the product id, the user id and the whole plan list as a string.
            jsonObject.put("id", mDataBean.getId());
            jsonObject.put("userId", mUserId);
            jsonObject.put("customData", customData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //请求网络
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        // Success needs both status 200 and data equal to 1. Other statuses are
                        // passed to NetErrorConstant.netStatusHandle.
                        if (response.getStatus() == 200) {
                            //成功
                            if (response.getData() == 1) {
                                Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    //写刷牙模式参数
    private void writeModeParams(BleDevice bleDevice, BluetoothGattCharacteristic FFB1, int mode, int time, int strength, int speed) {
        // The frame is 09 03 01, then the mode, strength, two time bytes and two speed bytes. The
        // (byte) casts keep only the low 8 bits; for example, mode 10 becomes 0x0A.
        byte[] timeHex = StringUtils.intTo2Bytes(time);
        byte[] speedHex = StringUtils.intTo2Bytes(speed);
        byte[] bytes = new byte[]{0x09, 0x03, 0x01, (byte) mode, (byte) strength, timeHex[0], timeHex[1], speedHex[0], speedHex[1]};
        writeData(bleDevice, FFB1, bytes);
    }

    private void writeData(final BleDevice bleDevice, BluetoothGattCharacteristic FFB1, byte[] data) {
        // Write results are only logged. Whether the mode took effect is judged from the FFB1
        // reply instead.
        BleManager.getInstance().write(
                bleDevice,
                FFB1.getService().getUuid().toString(),
                FFB1.getUuid().toString(),
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: " + total);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: " + exception.toString());
                    }
                });
    }

    //开启数据交互FFB1通道通知
    private void openFFB1Notify(final BleDevice bleDevice, final BluetoothGattCharacteristic FFB1) {
        // Replies on FFB1 decide mIsBrushModeSuccess, which the FFB2 echo handler reads.
        BleManager.getInstance().notify(
                bleDevice,
                FFB1.getService().getUuid().toString(),
                FFB1.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.d(TAG, "onNotifySuccess: FFB1");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.d(TAG, "onNotifyFailure: FFB1");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.d(TAG, "onCharacteristicChanged: FFB1::" + HexUtil.formatHexString(data));
                        //发送刷牙命令反馈
                        String data_hex = HexUtil.formatHexString(data);
                        // Reply 04030101 sets the flag and 04030100 clears it. Any other reply
                        // leaves the flag as it was.
                        switch (data_hex) {
                            case "04030101":
                                //发送刷牙模式成功
                                mIsBrushModeSuccess = true;
                                break;
                            case "04030100":
                                //发送刷牙模式失败
                                mIsBrushModeSuccess = false;
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Packs the arguments under the keys that initIntentData reads back.
     */
    public static CleanModeFragment newInstance(int position, BrushModeBean brushModeBean, ProductInfoBean dataBean) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("brush", brushModeBean);
        args.putParcelable("data", dataBean);
        CleanModeFragment fragment = new CleanModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under TAG; onPause ends it.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
