/*
 * Shows the home screen for one device: remaining head days, battery, current mode and time, and a
 * score for the last session. It keeps that screen in step with the device over BLE and with the
 * server. The starting data is the ProductInfoBean passed in the intent, which initTopBar draws. A
 * BLE chain then refreshes it: connectDevice scans and connects, the connect event posted on
 * EventBus returns to updateInfo, and updateBleDeviceInfo subscribes to ffb1 and then to ffb2, in
 * that order. Notifications on ffb1 trigger command writes on ffb1, and packets on ffb2 are parsed
 * by their type byte into fields and views. History records collected from ffb2 are posted to the
 * server, then the battery is patched, and the local LitePal row is updated after each successful
 * reply.
 */
package com.valdemex.android.ui.activity.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BrushHistoryBean;
import com.valdemex.android.bean.BrushModeBean;
import com.valdemex.android.bean.DefaultBrushBean;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.ProductDetailBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.ble.callback.BleGattCallback;
import com.valdemex.android.ble.callback.BleNotifyCallback;
import com.valdemex.android.ble.callback.BleScanCallback;
import com.valdemex.android.ble.callback.BleWriteCallback;
import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.data.BleScanState;
import com.valdemex.android.ble.exception.BleException;
import com.valdemex.android.ble.utils.HexUtil;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.event.BrushModeEvent;
import com.valdemex.android.event.DeviceHomeBleConnectEvent;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.widget.CustomWaveView;
import com.valdemex.android.utils.JsonUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.StringUtils;
import com.valdemex.android.utils.TypeJudgeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implements OnRefreshListener so that pull-to-refresh on mRefreshLayout calls onRefresh, which is
 * registered in initData.
 */
public class DeviceHomeActivity extends XActivity implements OnRefreshListener, CancelAdapt {

    @BindView(R.id.device_home_iv_battery_icon)
    ImageView mIvBatteryIcon;
    /**
     * Swapped between a normal and a warning image by initRemainValue, depending on whether fewer
     * than 10 days remain.
     */
    @BindView(R.id.device_home_iv_head_icon)
    ImageView mIvRemainIcon;

    /**
     * Clickable only while the device is disconnected. The connect callbacks and initTopBar toggle
     * clickability together with the icon, so a tap cannot start a second scan during a
     * connection.
     */
    @BindView(R.id.device_home_iv_bluetooth)
    ImageView mIvBluetooth;
    @BindView(R.id.device_home_tv_change_time)
    TextView mTvRemainTime;
    @BindView(R.id.device_home_tv_battery_percent)
    TextView mTvBattery;
    @BindView(R.id.device_home_tv_mode)
    TextView mTvMode;
    @BindView(R.id.device_home_iv_mode_icon)
    ImageView mIvModeIcon;
    @BindView(R.id.device_home_tv_clean_time)
    TextView mTvCleanTime;
    @BindView(R.id.device_home_tv_title)
    TextView mTvTitle;

    /**
     * Shows the score from setScore or initScore as a progress from 0 to 100, animated over 1500.
     */
    @BindView(R.id.device_home_custom_wave_view)
    CustomWaveView mCustomWaveView;
    @BindView(R.id.device_home_smart_refresh)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Shared client. Every request here is tagged with this activity, and onDestroy passes the
     * same tag to cancel.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    private ProductInfoBean mProductInfoBean;
    private String mToken;
    private String mUserId;
    /**
     * Set from the connected-device list in initTopBar and by the connect callbacks. clickRemain
     * and onStart read it to decide whether BLE commands can be sent.
     */
    private boolean mConnectStatus;
    /**
     * Static, so the last value set in onCreate stays visible to other classes and later instances
     * until the next onCreate overwrites it. It selects the layout, icons and colours throughout
     * this class.
     */
    public static boolean isGuGong = false;
    /**
     * Chooses what openFFB2Notify writes once ffb2 is subscribed: true writes the device time,
     * false writes the head reset time. Only clickRemain sets it to false; onStart, onRefresh and
     * updateInfo set it back to true.
     */
    private boolean mIsAllConnect;
    /**
     * Indexed directly by the numeric mode (0 to 10) in initModeTime and appSettingMode. A mode
     * outside that range would index past the 11 entries.
     */
    private int[] mIconArray = {
            R.drawable.ic_device_plan_mode_clean_big,
            R.drawable.ic_device_plan_mode_white_big,
            R.drawable.ic_device_plan_mode_polish_big,
            R.drawable.ic_device_plan_mode_protect_big,
            R.drawable.ic_device_plan_mode_sensitive_big,
            R.drawable.ic_device_plan_mode_recommend_big,
            R.drawable.ic_device_plan_mode_face_clean_big_gugong,
            R.drawable.ic_device_plan_mode_face_massage_big_gugong,
            R.drawable.ic_device_plan_mode_light_big_gugong,
            R.drawable.ic_device_plan_mode_dark_big_gugong,
            R.drawable.ic_device_plan_mode_protect_big_gugong
    };

    /**
     * Holds the same 11 positions as mIconArray, with the variant images used when isGuGong is
     * true.
     */
    private int[] mIconArrayGuGong = {
            R.drawable.ic_device_plan_mode_clean_big_gugong,
            R.drawable.ic_device_plan_mode_white_big_gugong,
            R.drawable.ic_device_plan_mode_polish_big_gugong,
            R.drawable.ic_device_plan_mode_protect_big_gugong,
            R.drawable.ic_device_plan_mode_sensitive_big_gugong,
            R.drawable.ic_device_plan_mode_recommend_big_gugong,
            R.drawable.ic_device_plan_mode_face_clean_big_gugong,
            R.drawable.ic_device_plan_mode_face_massage_big_gugong,
            R.drawable.ic_device_plan_mode_light_big_gugong,
            R.drawable.ic_device_plan_mode_dark_big_gugong,
            R.drawable.ic_device_plan_mode_protect_big_gugong
    };

    /**
     * Filled from byte 57 of a type 0x01 packet on ffb2. It is shown and uploaded later by
     * patchUpdateInfoToServer, so it holds whatever the last device-info packet carried.
     */
    private int batteryValue;
    private String deviceMode;
    private String productMode;
    private String macAddress;
    private String mFirmwareVersion;
    /**
     * Last raw value from a type 0x0B packet, kept in the same seconds base that initRemainValue
     * expects.
     */
    private int remainTime;
    /**
     * Number of type 0x06 history packets received since the last reset. It reaches 30 before the
     * batch is uploaded.
     */
    private int count;
    /**
     * Request code for the system Bluetooth-enable screen; it is matched in onActivityResult.
     */
    private static final int REQUEST_BLUE_ENABLE = 0x03;
    private static final int READ_REMAIN_TIME = 0x02;
    private static final int READ_DEVICE_INFO = 0x01;

    /**
     * Cache parsed from customData the first time initModeTime runs. It is not rebuilt afterwards.
     */
    private List<BrushModeBean> brushModeList = null;
    /**
     * Cleared after the first successful connect in this activity. From then on onStart re-syncs
     * the device each time the screen comes back.
     */
    private boolean isFirst = true;
    /**
     * Reset when each scan starts and set once the target MAC is seen. onScanFinished reads it to
     * decide whether to show the not-found toast.
     */
    private boolean isScanDevice = false;
    private static final int READ_HISTORY_DATA = 0x03;
    private static final int WRITE_DEVICE_TIME = 0x0000;
    private static final int READ_RESET_REMAIN = 0x0004;
    /**
     * Accumulates valid history records across packets. openFFB2Notify replaces it with a fresh
     * list, and initHistoryParam empties it in place.
     */
    private List<BrushHistoryBean> historyBeanList;

    private static final String TAG = "DeviceHomeActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Uses the first stored UserBean. Its token goes in every request header and its uid into
        // URLs and bodies, so a logged-in user row must exist before this screen opens.
        UserBean userBean = LitePal.findFirst(UserBean.class);
        mToken = userBean.getToken();
        mUserId = userBean.getUid();

        // The product arrives as the "data" parcelable. Without extras, both mProductInfoBean and
        // isGuGong keep their earlier values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mProductInfoBean = extras.getParcelable("data");
            if (mProductInfoBean != null) {
                isGuGong = TypeJudgeUtils.isGuGongDevice(mProductInfoBean.getType());
            } else {
                isGuGong = false;
            }
        }
        // isGuGong is set before super.onCreate. It is therefore already in place if the base
        // class asks getLayoutId for the layout during that call.
        super.onCreate(savedInstanceState);
        // Registers for the DeviceHomeBleConnectEvent and BrushModeEvent handlers below. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending HTTP requests tagged with this activity, so their handlers do not touch
        // views after destroy.
        mOkHttp.cancel(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Finds every connected device whose MAC matches this product, stops its ffb2 notification
        // and disconnects it. This releases the link that connectDevice opened.
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();

        for (int i = 0; i < allConnectedDevice.size(); i++) {
            if (allConnectedDevice.get(i).getMac().equals(StringUtils.stringToMac(mProductInfoBean.getMac()))) {
                BleDevice bleDevice = allConnectedDevice.get(i);
                // Only the ffb2 subscription is stopped explicitly here; the disconnect that
                // follows ends the link for both characteristics.
                BleManager.getInstance().stopNotify(bleDevice, "0000ffb0-0000-1000-8000-00805f9b34fb", "0000ffb2-0000-1000-8000-00805f9b34fb");
                BleManager.getInstance().disconnect(bleDevice);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Defaults to the device-time write for any re-sync started from here or from a later
        // connect event.
        mIsAllConnect = true;
        // Skipped on the first start, because initTopBar or a fresh connect already runs the sync.
        // Later starts re-run updateBleDeviceInfo when the device was connected.
        if (!isFirst && mConnectStatus) {
            List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();

            for (int i = 0; i < allConnectedDevice.size(); i++) {
                if (allConnectedDevice.get(i).getMac().equals(StringUtils.stringToMac(mProductInfoBean.getMac()))) {
                    BleDevice bleDevice = allConnectedDevice.get(i);
                    updateBleDeviceInfo(bleDevice);
                }
            }
        }
    }

    /**
     * Receives the events that the connect callbacks in connectDevice post, delivered on the main
     * thread. Only success events act: they start the ffb1/ffb2 subscription chain with the
     * device-time write.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInfo(DeviceHomeBleConnectEvent event) {
        boolean connectSuccess = event.isConnectSuccess();
        if (connectSuccess) {
            BleDevice bleDevice = event.getBleDevice();
            mIsAllConnect = true;
            updateBleDeviceInfo(bleDevice);
        }
    }

    /**
     * Applies a mode change chosen on another screen. It rewrites the matching entry in the
     * product's customData JSON and redraws the mode name, icon and time.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appSettingMode(BrushModeEvent event) {
        String mode = event.getMode();
        int modePosition = event.getModePosition();
        int setting = event.getSetting();
        String customData = mProductInfoBean.getCustomData();
        // This list is local. The brushModeList field cached by initModeTime keeps its earlier
        // contents.
        List<BrushModeBean> brushModeList = JsonUtils.getEntityFromJson(customData, BrushModeBean.class);
        for (BrushModeBean brushModeBean : brushModeList) {
            // Entries are matched by mode string against the event's position. For example,
            // position 2 updates the entry whose mode is "2", and no entry changes if none
            // matches.
            if (brushModeBean.getMode().equals(String.valueOf(modePosition))) {
                brushModeBean.setDuration(setting);
                brushModeBean.setStrength(event.getStrength());
                brushModeBean.setRevolution(event.getSpeed());
            }
        }
        // The edited list is serialized back into customData on the in-memory bean only; no
        // database write happens here.
        Gson gson = new Gson();
        String data = gson.toJson(brushModeList);
        mProductInfoBean.setCustomData(data);
        mTvMode.setText(mode);
        if (isGuGong) {
            // modePosition indexes the icon arrays directly, so it must be 0 to 10.
            mIvModeIcon.setImageResource(mIconArrayGuGong[modePosition]);
        } else {
            mIvModeIcon.setImageResource(mIconArray[modePosition]);
        }
        // Splits seconds into minutes and seconds. For example, 150 becomes 2 and 30.
        int m = setting / 60;
        int s = setting % 60;
        mTvCleanTime.setText(m + "分" + s + "秒");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initTopBar dereferences mProductInfoBean throughout, so it only runs when a product came
        // in the intent.
        if (mProductInfoBean != null) {
            initTopBar();
        }
        mRefreshLayout.setOnRefreshListener(this);

        if (isGuGong) {
            // Only the alternate variant recolours the wave view; the default variant keeps the
            // view's own colour.
            mCustomWaveView.setWaveColor(R.color.colorGuGongAccent);
        }

    }

    /**
     * <p>
     * 判断设备当前的连接状态
     */
    private boolean judgeDeviceConnectStatus(String mac) {
        // Returns true when any connected device's MAC equals mac. An empty connected list returns
        // false.
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
        if (allConnectedDevice.size() != 0) {
            for (int i = 0; i < allConnectedDevice.size(); i++) {
                if (allConnectedDevice.get(i).getMac().equals(mac)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    private void initTopBar() {

        // The stored MAC is passed through StringUtils.stringToMac before comparison, as at every
        // MAC match in this class.
        String mac = StringUtils.stringToMac(mProductInfoBean.getMac());
        mConnectStatus = judgeDeviceConnectStatus(mac);
        // Connected shows the connected icon and disables taps. Disconnected shows the other icon
        // and lets a tap start checkBlueEnable or the hint dialog.
        if (mConnectStatus) {
            if (isGuGong) {
                mIvBluetooth.setImageResource(R.drawable.ic_connect_blue_icon_gugong);
            } else {
                mIvBluetooth.setImageResource(R.drawable.ic_connect_blue_icon);
            }
            mIvBluetooth.setClickable(false);
        } else {
            mIvBluetooth.setImageResource(R.drawable.ic_disconnect_blue_icon);
            mIvBluetooth.setClickable(true);
        }

        // Draws the head days from the stored remainTime before any BLE data arrives.
        int remainTime = mProductInfoBean.getRemainTime();
        initRemainValue(remainTime);
        String history = mProductInfoBean.getHistory();
        Gson gson = new Gson();
        // Gson returns null for a null history string, and setScore then shows 0.
        DefaultBrushBean historyBrushBean = gson.fromJson(history, DefaultBrushBean.class);
        setScore(historyBrushBean);

        String customData = mProductInfoBean.getCustomData();
        if (customData != null) {
            List<BrushModeBean> brushModeList = JsonUtils.getEntityFromJson(customData, BrushModeBean.class);
            // The mode line uses the first entry whose latest flag is "1". If none has it, the
            // first entry is used. An empty or null list leaves the mode views untouched.
            if (brushModeList != null && brushModeList.size() > 0) {
                // 初始化模式名称和时间
                BrushModeBean defaultBrushBean = null;
                for (BrushModeBean brushModeBean : brushModeList) {
                    if ("1".equalsIgnoreCase(brushModeBean.getLatest())) {
                        defaultBrushBean = brushModeBean;
                        break;
                    }
                }

                // 找不到设为默认值
                if (defaultBrushBean == null) {
                    BrushModeBean brushModeBean = brushModeList.get(0);
                    // getMode must be a numeric string, since Integer.parseInt throws otherwise.
                    initModeTime(Integer.parseInt(brushModeBean.getMode()), brushModeBean.getDuration());
                } else {
                    initModeTime(Integer.parseInt(defaultBrushBean.getMode()), defaultBrushBean.getDuration());
                }
            }
        }

        // Only a product with isBelong 2 talks to the device. If it is not connected,
        // checkBlueEnable may prompt for Bluetooth and then scan; if it is connected, the sync
        // chain starts at once with mIsAllConnect still true.
        if (mProductInfoBean.getIsBelong() == 2) {
            boolean connected = BleManager.getInstance().isConnected(StringUtils.stringToMac(mProductInfoBean.getMac()));
            if (!connected) {
                checkBlueEnable();
            } else {
                List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
                for (int i = 0; i < allConnectedDevice.size(); i++) {
                    if (allConnectedDevice.get(i).getMac().equals(StringUtils.stringToMac(mProductInfoBean.getMac()))) {
                        updateBleDeviceInfo(allConnectedDevice.get(i));
                    }
                }
            }
        }
    }

    /**
     * Score is duration as a percentage of setting, capped at 100. A null bean or a zero setting
     * shows 0, which also avoids dividing by zero.
     */
    private void setScore(DefaultBrushBean defaultBrushBean) {
        if (defaultBrushBean == null) {
            mCustomWaveView.setProgress(0, 1500);
        } else {
            int setting = defaultBrushBean.getSetting();
            int duration = defaultBrushBean.getDuration();
            if (setting == 0) {
                mCustomWaveView.setProgress(0, 1500);
            } else {
                int score;
                // Adds one when the remainder of duration*100 divided by setting is at least 5.
                // For example, duration 100 and setting 120 give 10000/120 = 83 with remainder 40,
                // so the score is 84. Duration 60 and setting 120 give exactly 50.
                if (duration * 100 % setting >= 5) {
                    score = duration * 100 / setting + 1;
                } else {
                    score = duration * 100 / setting;
                }
                if (score > 100) score = 100;
                mCustomWaveView.setProgress(score, 1500);
            }
        }
    }

    /**
     * Converts the head start time into whole days left out of 90 and colours the text red below
     * 10 days.
     */
    @SuppressLint("SetTextI18n")
    private void initRemainValue(int remainTime) {
        // Current epoch seconds minus 946656000. This is the same base that writeDeviceTime and
        // writeRemainTime send to the device and that the remainTime values use.
        int currentTime = (int) (System.currentTimeMillis() / 1000) - 946656000;
        // 7776000 is 90 × 86400. The result is 90 days minus the seconds elapsed since remainTime.
        int time = 7776000 - (currentTime - remainTime);
        int days;
        // Rounds to the nearest day at half a day (43200). For example, 30 days 13 hours elapsed
        // leaves 5137200 s, which is 59 days with remainder 39600, so 59 is shown.
        if (time % 86400 >= 43200) {
            days = time / 86400 + 1;
        } else {
            days = time / 86400;
        }
        // Clamped to 0 to 90, so a start time in the future shows 90 and an expired one shows 0.
        if (days > 90) days = 90;
        else if (days < 0) days = 0;

        // Below 10 days the text is red with the warning icon. Otherwise the accent colour and
        // normal icon are used, each in the variant picked by isGuGong.
        if (days < 10) {
            mTvRemainTime.setTextColor(Color.RED);
            mIvRemainIcon.setImageResource(R.drawable.ic_device_home_head_no);
        } else if (isGuGong) {
            mTvRemainTime.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
            mIvRemainIcon.setImageResource(R.drawable.ic_device_home_head_yes_gugong);
        } else {
            mTvRemainTime.setTextColor(getResources().getColor(R.color.colorAccent));
            mIvRemainIcon.setImageResource(R.drawable.ic_device_home_head_yes);
        }
        mTvRemainTime.setText(days + "天");
    }

    /**
     * 240 and 241 are status codes with their own texts, checked before the percentage ranges.
     * After them, below 20 is red, then 20–24, 25–49, 50–74 and 75 and up each get their own icon.
     * For example, 30 shows the second level.
     */
    @SuppressLint("SetTextI18n")
    private void initBatteryValue(int battery) {

        if (isGuGong) {
            if (battery == 240) {
                mTvBattery.setText("充电中");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_no_gugong);

            } else if (battery == 241) {
                mTvBattery.setText("已充满");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_04_gugong);

            } else if (battery < 20) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(Color.RED);
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_no_gugong);

            } else if (battery < 25) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_01_gugong);

            } else if (battery < 50) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_02_gugong);

            } else if (battery < 75) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_03_gugong);
            } else {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorGuGongAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_04_gugong);
            }
        } else {
            if (battery == 240) {
                mTvBattery.setText("充电中");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_charging);

            } else if (battery == 241) {
                mTvBattery.setText("已充满");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_04);

            } else if (battery < 20) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(Color.RED);
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_no);

            } else if (battery < 25) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_01);

            } else if (battery < 50) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_02);

            } else if (battery < 75) {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_03);
            } else {
                mTvBattery.setText(battery + "%");
                mTvBattery.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvBatteryIcon.setImageResource(R.drawable.ic_device_home_battery_04);
            }
        }
    }

    /**
     * Used on refresh when this product is not isBelong 2. It fetches the product's stored record
     * from the server by product id and user id, and only the score is redrawn from it.
     */
    private void getProductDetailsById(String productId) {
        Log.d(TAG, "getProductDetailsById: "+productId);
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_QUERY_BY_ID + productId + "/" + mUserId)
                .enqueue(new GsonResponseHandler<ProductDetailBean>() {

                    @Override
                    public void onSuccess(int statusCode, ProductDetailBean response) {
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                // The payload holds a nested JSON string, which is parsed a second
                                // time into DefaultBrushBean.
                                String data = response.getData().getData();
                                Gson gson = new Gson();
                                DefaultBrushBean defaultBrushBean = gson.fromJson(data, DefaultBrushBean.class);
                                setScore(defaultBrushBean);
                            }
                        } else {
                            // Non-200 statuses inside a successful HTTP reply go to the shared
                            // handler; transport failures only show a toast.
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Like setScore, but it also redraws the mode line using the bean's setting as the time. mode
     * must parse as an integer, and a null bean changes nothing.
     */
    private void initScore(DefaultBrushBean defaultBrushBean) {
        if (defaultBrushBean != null) {
            String brushBeanMode = defaultBrushBean.getMode();
            int setting = defaultBrushBean.getSetting();
            int duration = defaultBrushBean.getDuration();
            int mode = Integer.parseInt(brushBeanMode);
            if (setting == 0) {
                mCustomWaveView.setProgress(0, 1500);
            } else {
                Log.d(TAG, "initScore: " + setting + ">>>>" + duration);
                initModeTime(mode, setting);
                int score;
                if (duration * 100 % setting >= 5) {
                    score = duration * 100 / setting + 1;
                } else {
                    score = duration * 100 / setting;
                }
                if (score > 100) score = 100;

                mCustomWaveView.setProgress(score, 1500);
            }

        }
    }

    @Override
    public int getLayoutId() {
        // Reads the static isGuGong, so the layout follows whatever onCreate set for this product.
        return isGuGong ? R.layout.fragment_device_home_gugong : R.layout.fragment_device_home;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick({R.id.device_home_tv_history, R.id.device_home_ll_change_remain, R.id.device_home_iv_close, R.id.device_home_iv_bluetooth, R.id.device_home_rb_setting, R.id.device_home_rb_plan})
    public void click(View view) {
        // The three navigation targets all receive the whole product parcel. History additionally
        // gets the product id.
        switch (view.getId()) {
            case R.id.device_home_iv_close:
                this.finish();
                break;
            case R.id.device_home_iv_bluetooth:
                // 检测连接

                if (mProductInfoBean.getIsBelong() == 2) {
                    checkBlueEnable();
                } else {
                    showHintDialog();
                }
                break;
            case R.id.device_home_tv_history:
                Router.newIntent(this)
                        .to(HistoryActivity.class)
                        .putString("productId", mProductInfoBean.getId())
                        .putParcelable("data", mProductInfoBean)
                        .launch();
                break;
            case R.id.device_home_ll_change_remain:
                // clickRemain handles the head reset confirmation and its preconditions.
                clickRemain();
                break;
            case R.id.device_home_rb_plan:
                Log.d(TAG, "船只带: " + new Gson().toJson(mProductInfoBean));
                Router.newIntent(this)
                        .to(DevicePlanActivity.class)
                        .putParcelable("data", mProductInfoBean)
                        .launch();
                break;
            case R.id.device_home_rb_setting:
                Router.newIntent(this)
                        .to(DeviceSettingActivity.class)
                        .putParcelable("data", mProductInfoBean)
                        .launch();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the hint used whenever a product without isBelong 2 tries a device action.
     */
    public void showHintDialog() {

        new CircleDialog.Builder()
                .setRadius(16)
                .setText(getString(R.string.no_belong_dialog))
                .setPositive("确定", null)
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textSize = 46;
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * Unsupported hardware only shows a toast. With Bluetooth off, the system enable screen opens
     * and onActivityResult continues with connectDevice on RESULT_OK. With it on, scanning starts
     * at once.
     */
    private void checkBlueEnable() {
        boolean supportBle = BleManager.getInstance().isSupportBle();
        if (supportBle) {
            boolean blueEnable = BleManager.getInstance().isBlueEnable();
            if (!blueEnable) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_BLUE_ENABLE);
            } else {
                connectDevice();
            }
        } else {
            Toast.makeText(context, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isBelong 1 only shows the hint. isBelong 2 asks for confirmation and then re-runs the sync
     * chain with mIsAllConnect false, so the ffb2 step writes the reset time instead of the device
     * time. Other isBelong values do nothing.
     */
    private void clickRemain() {
        int isBelong = mProductInfoBean.getIsBelong();
        if (isBelong == 1) {
            showHintDialog();
        } else if (isBelong == 2) {
            if (mConnectStatus) {
                new AlertDialog.Builder(this).setMessage("是否确定更换刷头")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs for each connected device whose MAC matches the product; an absent
                        // device just closes the dialog.
                        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
                        for (int i = 0; i < allConnectedDevice.size(); i++) {
                            if (allConnectedDevice.get(i).getMac().equals(StringUtils.stringToMac(mProductInfoBean.getMac()))) {
                                BleDevice bleDevice = allConnectedDevice.get(i);
                                mIsAllConnect = false;
                                updateBleDeviceInfo(bleDevice);
                            }
                        }

                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                Toast.makeText(context, "未连接设备", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the Bluetooth-enable request is handled. A declined or cancelled request does nothing
     * further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BLUE_ENABLE:
                if (resultCode == RESULT_OK) {
                    connectDevice();
                }
                break;
        }
    }

    /**
     * Scans for the product's MAC and connects on the first sighting. Success is reported back
     * through EventBus to updateInfo, which starts the GATT sync.
     */
    private void connectDevice() {
        String mac = StringUtils.stringToMac(mProductInfoBean.getMac());
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The loading shown in onScanStarted is hidden here whether or not the device was
                // found.
                hideLoading();
                // isScanDevice is cleared as each scan starts and set in onScanning, so the toast
                // appears only when this scan never saw this MAC.
                if (!isScanDevice)
                    Toast.makeText(context, "未扫描到设备,请打开设备", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onScanStarted(boolean success) {
                isScanDevice = false;
                showLoading();
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Compares each scan result with the formatted product MAC; other devices are
                // ignored.
                if (bleDevice.getMac().equals(mac)) {
                    isScanDevice = true;
                    BleManager.getInstance().connect(mac, new BleGattCallback() {
                        @Override
                        public void onStartConnect() {
                            // The scan is cancelled as soon as connecting begins, so later
                            // sightings in the same scan do not start another connect.
                            BleManager.getInstance().cancelScan();
                            mIvBluetooth.setClickable(false);
                        }

                        @Override
                        public void onConnectFail(BleDevice bleDevice, BleException exception) {
                            hideLoading();
                            Toast.makeText(DeviceHomeActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                            mIvBluetooth.setImageResource(R.drawable.ic_disconnect_blue_icon);
                            mIvBluetooth.setClickable(true);
                            // The failure event is posted for any subscriber; updateInfo here
                            // ignores events without success.
                            EventBus.getDefault().post(new DeviceHomeBleConnectEvent(bleDevice, false));
                            mConnectStatus = false;
                        }

                        @Override
                        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                            hideLoading();
                            if (isGuGong) {
                                mIvBluetooth.setImageResource(R.drawable.ic_connect_blue_icon_gugong);
                            } else {
                                mIvBluetooth.setImageResource(R.drawable.ic_connect_blue_icon);
                            }
                            mIvBluetooth.setClickable(false);
                            // This event is what triggers updateInfo → updateBleDeviceInfo in this
                            // activity, so removing the post also stops the sync.
                            EventBus.getDefault().post(new DeviceHomeBleConnectEvent(bleDevice, true));
                            mConnectStatus = true;
                            // From now on onStart re-syncs whenever the activity returns to the
                            // foreground.
                            isFirst = false;
                            // Clears any partial history count from an earlier link before new
                            // packets arrive.
                            initHistoryParam();
                        }

                        @Override
                        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                            mIvBluetooth.setImageResource(R.drawable.ic_disconnect_blue_icon);
                            mIvBluetooth.setClickable(true);
                            EventBus.getDefault().post(new DeviceHomeBleConnectEvent(device, false));
                            mConnectStatus = false;
                            // Battery text is blanked on disconnect; the icon keeps its last
                            // image.
                            mTvBattery.setText("- -");
                        }
                    });
                }
            }
        });

    }

    // 更新蓝牙设备数据
    private void updateBleDeviceInfo(BleDevice bleDevice) {
        // Expects the connected GATT to expose service ffb0 with characteristics ffb1 and ffb2;
        // getService returns null when the service is absent.
        BluetoothGattService service = BleManager.getInstance().getBluetoothGatt(bleDevice).getService(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic ffb1 = service.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic ffb2 = service.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
        // 先开启ffb1通知，成功后再开启ffb2通知

        openFFB1Notify(bleDevice, ffb1, ffb2);
    }

    // read device info, remain time,
    private void openFFB1Notify(BleDevice bleDevice, BluetoothGattCharacteristic ffb1, BluetoothGattCharacteristic ffb2) {

        // Subscribes to ffb1 and, only once that succeeds, to ffb2, so the subscriptions are never
        // requested at the same time. A failure here is only logged and the chain stops.
        BleManager.getInstance().notify(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.d(TAG, "onNotifySuccess: FFB1");
                        openFFB2Notify(bleDevice, ffb1, ffb2);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.d(TAG, "onNotifyFailure: FFB1");
                    }

                    // Notifications are compared as whole hex strings, so only these exact
                    // four-byte values act. Three of them answer by writing a read command on
                    // ffb1.
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        String s = HexUtil.formatHexString(data);
                        switch (s) {
                            case "04010101":
                                readRemainTime(bleDevice, ffb1);
                                break;
                            case "04020101":
                                readDeviceInfo(bleDevice, ffb1);
                                break;
                            case "040b0101":
                                readHistoryData(bleDevice, ffb1);
                                break;
                            case "04060101":
                                Log.i(TAG, "读取刷牙历史数据: " + s);
                                break;
                            case "040a0101":
                                // Uses the current time in the same shifted seconds base as
                                // writeRemainTime, so the display restarts at 90 days.
                                int time = (int) (System.currentTimeMillis() / 1000 - 946656000);
                                // The server copy and local row are updated only if the PATCH
                                // returns data 1. The screen is redrawn here regardless.
                                patchRemainTimeToServer(time);
                                initRemainValue(time);
                                if (isGuGong) {
                                    mIvRemainIcon.setImageResource(R.drawable.ic_device_home_head_yes_gugong);
                                } else {
                                    mIvRemainIcon.setImageResource(R.drawable.ic_device_home_head_yes);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    // 更新设备信息到服务端
    private void patchUpdateInfoToServer() {
        // Redraws the battery from batteryValue before uploading it, so the screen shows the
        // device value even if the upload fails.
        initBatteryValue(batteryValue);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mProductInfoBean.getId());
            jsonObject.put("userId", mUserId);
            jsonObject.put("battery", batteryValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after a successful history upload and hides the loading that postBrushHistory
        // showed, in every outcome.
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        hideLoading();
                        // Inside a 200 status, data 1 means success. Only then is the battery
                        // stored on the bean and written to rows whose uid equals the product id.
                        if (response.getStatus() == 200) {
                            if (response.getData() != 1) {
                                Toast.makeText(DeviceHomeActivity.this, "同步失败", Toast.LENGTH_SHORT).show();
                            } else {
                                mProductInfoBean.setBattery(batteryValue);
                                mProductInfoBean.updateAll("uid = ?", mProductInfoBean.getId());
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Toast.makeText(DeviceHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    // update history data to server
    private void postBrushHistory(List<BrushHistoryBean> historyBeanList, String productId) {
        // Shows loading, which stays until the upload chain ends in this method's failure branches
        // or in patchUpdateInfoToServer.
        showLoading();
        JSONArray jsonArray = new JSONArray();
        // Every record becomes one JSON object tagged with the user and product ids. An empty list
        // posts "[]" and leaves the local history untouched.
        for (int i = 0; i < historyBeanList.size(); i++) {
            BrushHistoryBean brushHistoryBean = historyBeanList.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mode", brushHistoryBean.getMode());
                jsonObject.put("sec", brushHistoryBean.getSec());
                jsonObject.put("duration", brushHistoryBean.getDuration());
                jsonObject.put("setting", brushHistoryBean.getSetting());
                jsonObject.put("userId", mUserId);
                jsonObject.put("productId", productId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            // The newest entry, which is the last one collected, is saved as the product's
            // history. The bean is then re-read from LitePal and the score is redrawn from what
            // was stored.
            if (i == historyBeanList.size() - 1) {
                BrushHistoryBean historyBean = historyBeanList.get(i);
                Gson gson = new Gson();
                String history = gson.toJson(historyBean);
                mProductInfoBean.setHistory(history);
                // The re-read and redraw happen only when exactly one row was updated.
                if (mProductInfoBean.updateAll("uid = ?", productId) == 1) {
                    mProductInfoBean = LitePal.where("uid = ?", productId).findFirst(ProductInfoBean.class);
                    if (mProductInfoBean != null) {
                        String s = mProductInfoBean.getHistory();
                        Log.d(TAG, "initTopBar: " + s);
                        DefaultBrushBean defaultBrushBean = gson.fromJson(s, DefaultBrushBean.class);
                        setScore(defaultBrushBean);
                    }
                }
            }
        }

        // The POST body is the full array built above, so the caller may clear the list once this
        // method returns.
        mOkHttp.post()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.UPLOAD_BRUSH_HISTORY)
                .jsonParams(jsonArray.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            // Data 1 continues to the battery patch; anything else ends the chain
                            // with a toast.
                            if (response.getData() == 1) {
                                patchUpdateInfoToServer();
                            } else {
                                hideLoading();
                                Toast.makeText(DeviceHomeActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hideLoading();
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        hideLoading();
                        Toast.makeText(DeviceHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Subscribes to ffb2 and parses its packets by the type in byte 1. Once subscribed, it writes
     * either the device time or the reset time on ffb1, as chosen by mIsAllConnect.
     */
    private void openFFB2Notify(BleDevice bleDevice, BluetoothGattCharacteristic ffb1, BluetoothGattCharacteristic ffb2) {
        // Each subscription starts a fresh list and packet count, dropping any records gathered
        // from an earlier, unfinished batch.
        historyBeanList = new ArrayList<>();
        count = 0;
        BleManager.getInstance().notify(
                bleDevice,
                ffb2.getService().getUuid().toString(),
                ffb2.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.d(TAG, "onNotifySuccess: FFB2");
                        // mIsAllConnect is read when the subscription succeeds, not when the chain
                        // starts.
                        if (mIsAllConnect) {
                            writeDeviceTime(bleDevice, ffb1);
                        } else {
                            writeRemainTime(bleDevice, ffb1);
                        }
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.d(TAG, "onNotifyFailure: 开启ffb2通知失败" + exception.toString());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                        // Byte 1 of each packet selects its layout; unknown types are ignored.
                        int type = StringUtils.bytes1ToInt(data, 1);
                        String s;
                        Log.e("ooo", HexUtil.formatHexString(data));
                        switch (type) {
                            // A history packet must hold at least 8 × 19 = 152 bytes, since each
                            // record is copied out by offset.
                            case 0x06: // 刷牙历史数据，每包8条记录

                                count++;
                                int index = 0;
                                // Record i starts at byte 19 × i. Within a record, the time is at
                                // offset 3 (4 bytes), the mode is at byte 7, the duration is at 8
                                // (2 bytes), the setting is at 10 (2 bytes) and the marker is at
                                // 15 (4 bytes).
                                for (int i = 0; i < 8; i++) {
                                    byte[] bytes1 = new byte[19];
                                    System.arraycopy(data, index, bytes1, 0, 19);
                                    // 28800 seconds (8 hours) is subtracted from the record time
                                    // before it is stored in milliseconds.
                                    long sec = StringUtils.bytes4ToInt(bytes1, 3) - 28800;
                                    String strData = HexUtil.formatHexString(bytes1);
                                    // Hex characters 14–15 are byte 7, kept as a two-digit hex
                                    // string.
                                    String mode = strData.substring(14, 16);
                                    int duration = StringUtils.bytes2ToInt(bytes1, 8);
                                    int setting = StringUtils.bytes2ToInt(bytes1, 10);
                                    int magic = StringUtils.bytes4ToInt(bytes1, 15);
                                    // Only records carrying this exact marker value are kept;
                                    // other slots in the packet are skipped.
                                    if (magic == 878082192) {
                                        historyBeanList.add(new BrushHistoryBean(mode, sec * 1000, duration, setting));
                                        Log.i(TAG, "刷牙历史数据:" + strData + "\n模式" + mode + "\n刷牙用时秒:" + duration + "\n刷牙设置用时秒:"
                                                + setting + "\n有效记录标记:" + magic + "\n刷牙完成时间:" + sec);
                                    }
                                    index += 19;
                                }

                                // After 30 packets, that is up to 240 records, the batch is
                                // uploaded. It then resets, so the next packet starts a new batch
                                // of 30.
                                if (count >= 30) {
                                    // postBrushHistory has copied every record into its JSON body
                                    // before returning, which is why initHistoryParam can clear
                                    // the same list right after.
                                    postBrushHistory(historyBeanList, mProductInfoBean.getId());
                                    initHistoryParam();
                                }

                                break;
                            case READ_DEVICE_INFO:
                                s = HexUtil.formatHexString(data);
                                // Hex string indexes are twice the byte offsets. These ranges
                                // cover bytes 3–5, 9–13, 17–28, 32–37 and 41–46 of the packet.
                                deviceMode = StringUtils.hex16ToString(s.substring(6, 12));
                                productMode = StringUtils.hex16ToString(s.substring(18, 28));
                                macAddress = StringUtils.hex16ToString(s.substring(34, 58));
                                String hardwareVersion = StringUtils.hex16ToString(s.substring(64, 76));
                                mFirmwareVersion = StringUtils.hex16ToString(s.substring(82, 94));
                                // The device clock is read from byte 50 and shifted back by the
                                // same offset that writeDeviceTime subtracts; it is only logged.
                                int deviceTime = StringUtils.bytes4ToInt(data, 50) + 946656000;
                                // The battery is only stored here. It is shown and uploaded later,
                                // after a history upload succeeds.
                                batteryValue = StringUtils.bytes1ToInt(data, 57);

                                Log.i(TAG, "设备信息:" + s
                                        + "\n设备制造" + deviceMode
                                        + "\n产品型号:" + productMode
                                        + "\nMAC地址:" + macAddress
                                        + "\n硬件版本:" + hardwareVersion
                                        + "\n固件版本:" + mFirmwareVersion
                                        + "\n设备当前时间:" + deviceTime
                                        + "\n电量:" + batteryValue);
                                break;
                            case 0x0B: // 刷头剩余时间

                                // The head start time from byte 3 uses the base that
                                // initRemainValue expects and is shown at once.
                                remainTime = StringUtils.bytes4ToInt(data, 3);
                                initRemainValue(remainTime);
                                break;

                            // The mode is taken from byte 3 and the time in seconds from bytes
                            // 5–6. Both are saved in SPUtils and drawn through initModeTime.
                            case 0x0004: // 刷牙设置模式和时间
                                int mode1 = StringUtils.bytes1ToInt(data, 3);
                                int time1 = StringUtils.bytes2ToInt(data, 5);
                                SPUtils.getInstance().put("default_mode", mode1);
                                SPUtils.getInstance().put("default_mode_time", time1);

                                initModeTime(mode1, time1);

                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Resets the packet count and empties the current history list in place; it is safe to call
     * before the list exists.
     */
    private void initHistoryParam() {
        count = 0;
        if (historyBeanList != null) {
            historyBeanList.clear();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initModeTime(int mode, int time1) {
        // The default label stays when no entry in customData matches the mode.
        String modeStr = "清洁模式";
        // The cache is filled once. Later changes to customData, such as those from
        // appSettingMode, are not re-read here.
        if (brushModeList == null) {
            String customData = mProductInfoBean.getCustomData();
            brushModeList = JsonUtils.getEntityFromJson(customData, BrushModeBean.class);
        }
        // The mode is compared as a decimal string against the trimmed entry mode. The last
        // matching entry's desc wins.
        for (BrushModeBean brushModeBean : brushModeList) {
            if (String.valueOf(mode).equals(brushModeBean.getMode().trim())) {
                modeStr = brushModeBean.getDesc();
            }
        }
        mTvMode.setText(modeStr);
        // mode indexes the icon array directly and must be 0 to 10.
        if (isGuGong) {
            mIvModeIcon.setImageResource(mIconArrayGuGong[mode]);
        } else {
            mIvModeIcon.setImageResource(mIconArray[mode]);
        }
        // For example, 150 seconds shows 2 minutes 30 seconds.
        int m = time1 / 60;
        int s = time1 % 60;
        mTvCleanTime.setText(m + "分" + s + "秒");
    }

    /**
     * Sends the phone's time to the device as a 7-byte command on ffb1. Only the header bytes
     * differ from writeRemainTime.
     */
    private void writeDeviceTime(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // Current epoch seconds minus the same 946656000 offset used when reading the device time
        // back.
        int remainTime = (int) (System.currentTimeMillis() / 1000 - 946656000);
        Log.d(TAG, "remainTime: " + remainTime);
        // Bytes 3–6 are the four bytes from StringUtils.intToBytes, copied in the order that
        // method returns them.
        byte[] bytes = StringUtils.intToBytes(remainTime);
        byte[] cmdBytes1 = new byte[7];
        // Header 07 02 01. The result is only logged; nothing is retried on failure.
        cmdBytes1[0] = 0x07;
        cmdBytes1[1] = 0x02;
        cmdBytes1[2] = 0x01;
        cmdBytes1[3] = bytes[0];
        cmdBytes1[4] = bytes[1];
        cmdBytes1[5] = bytes[2];
        cmdBytes1[6] = bytes[3];
        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                cmdBytes1,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 矫正设备时间" + total);

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: 矫正设备时间" + exception.toString());
                    }
                });
    }

    /**
     * <p>
     * 读取刷牙历史数据
     */

    private void readHistoryData(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // Triggered by an ffb1 notification. It writes the fixed read command whose second byte,
        // 06, matches the history packet type parsed on ffb2.
        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                HexUtil.hexStringToBytes("030601"),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.i(TAG, "onWriteSuccess: 读取刷牙历史数据" + total);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.i(TAG, "onWriteFailure: 读取刷牙历史数据" + exception.toString());
                    }
                });
    }

    /**
     * <p>
     * 读取剩余时间
     */
    private void readRemainTime(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // Writes the fixed command with second byte 0B, the same type the ffb2 handler treats as
        // the remaining-time packet. The write result is only logged.
        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                HexUtil.hexStringToBytes("030B01"),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 刷头写入成功" + total);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: 刷头 写入失败" + exception.toString());
                    }
                });
    }


    //读取设备信息
    private void readDeviceInfo(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // Writes the fixed command with second byte 01, the same type the ffb2 handler parses as
        // device info.
        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                HexUtil.hexStringToBytes("030101"),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 写入成功" + total);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: 写入失败" + exception.toString());
                    }
                });
    }

    private void patchRemainTimeToServer(int remainTime) {
        // Loading is hidden in every outcome of the request below.
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mProductInfoBean.getId());
            jsonObject.put("userId", mUserId);
            jsonObject.put("remainTime", remainTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                // On data 1 the new start time is stored on the bean and written
                                // to rows whose uid equals the product id, so a later initTopBar
                                // shows it.
                                mProductInfoBean.setRemainTime(remainTime);
                                mProductInfoBean.updateAll("uid = ?", mProductInfoBean.getId());

                                Toast.makeText(DeviceHomeActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DeviceHomeActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Toast.makeText(DeviceHomeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * Sends the current shifted time to the device as the new head start time. The header is 07 0A
     * 01; the body is the same as in writeDeviceTime.
     */
    private void writeRemainTime(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        int remainTime = (int) (System.currentTimeMillis() / 1000 - 946656000);
        Log.d(TAG, "remainTime: " + remainTime);
        byte[] bytes = StringUtils.intToBytes(remainTime);
        byte[] cmdBytes1 = new byte[7];
        cmdBytes1[0] = 0x07;
        // Byte 1 here is 0x0A, where writeDeviceTime sends 0x02.
        cmdBytes1[1] = 0x0A;
        cmdBytes1[2] = 0x01;
        cmdBytes1[3] = bytes[0];
        cmdBytes1[4] = bytes[1];
        cmdBytes1[5] = bytes[2];
        cmdBytes1[6] = bytes[3];

        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                cmdBytes1,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 设置刷头时间写入成功");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteSuccess: 设置刷头时间写入失败" + exception.toString());
                    }
                });

    }

    @Override
    protected void onStop() {
        super.onStop();
        BleScanState scanSate = BleManager.getInstance().getScanSate();
        // Cancels only a scan still running, for example one started by connectDevice before the
        // screen left. Connections are kept until onDestroy.
        if (scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * For isBelong 2, it re-syncs a connected device, or prompts for Bluetooth and scans when
     * disconnected. For other products, it reloads the score from the server.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        if (mProductInfoBean.getIsBelong() == 2) {
            String mac = StringUtils.stringToMac(mProductInfoBean.getMac());
            boolean connected = BleManager.getInstance().isConnected(mac);
            if (connected) {
                mIsAllConnect = true;
                List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
                for (int i = 0; i < allConnectedDevice.size(); i++) {
                    if (allConnectedDevice.get(i).getMac().equals(mac)) {
                        BleDevice bleDevice = allConnectedDevice.get(i);
                        mIsAllConnect = true;
                        // mIsAllConnect true means the ffb2 step corrects the device time instead
                        // of resetting the head.
                        updateBleDeviceInfo(bleDevice);
                    }
                }
            } else {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
                    // The result does not come back to onActivityResult here, so the user must
                    // refresh again after enabling.
                    enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ValdemexApp.getInstance().startActivity(enableBtIntent);

                } else {
                    connectDevice();
                }
            }
        } else {
            getProductDetailsById(mProductInfoBean.getId());
        }

        // The spinner is closed right away and again after 1000 ms, without waiting for BLE or
        // HTTP work to finish.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishRefresh(1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page statistics, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
