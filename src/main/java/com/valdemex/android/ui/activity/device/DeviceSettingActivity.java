/*
 * Shows one toothbrush's settings. It takes the product passed in the intent, reloads it from the
 * local LitePal database and fills the labels. It marks the firmware version when the server
 * reports a different one. Renaming and the anti-splash switch both PATCH the product on the
 * server, and on success they update the local row whose uid matches the product id. Before that
 * PATCH, the switch runs a Bluetooth chain: enable FFB1 notifications, then FFB2 notifications,
 * then write the mode to FFB1. FFB2 notifications decide what is sent. Both actions need mIsBelong
 * to be 2, and the login token and user id come from initData.
 */
package com.valdemex.android.ui.activity.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.FirmwareBean;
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
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.activity.TeethBaiKeActivity;
import com.valdemex.android.ui.activity.voice.VoiceRecordActivity;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.StringUtils;
import com.valdemex.android.utils.ToastUtils;
import com.valdemex.android.utils.TypeJudgeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * The activity is its own listener for the anti-splash switch, so onCheckedChanged below handles
 * every change of that switch.
 */
public class DeviceSettingActivity extends XActivity implements CompoundButton.OnCheckedChangeListener, CancelAdapt {

    public static final String TAG = "我的设备主页";
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.device_setting_tv_device_name)
    TextView mTvDeviceName;
    @BindView(R.id.device_setting_tv_device_info)
    TextView mTvDeviceInfo;
    @BindView(R.id.device_setting_tv_mac)
    TextView mTvMac;
    @BindView(R.id.device_setting_tv_firmware_version)
    TextView mTvVersion;
    @BindView(R.id.device_setting_tv_device_type)
    TextView mTvDeviceType;
    @BindView(R.id.device_setting_rl_voice)
    RelativeLayout mRlVoice;
    @BindView(R.id.device_setting_switch_spatter)
    Switch mSwitchSpatter;
    /**
     * Shared HTTP client from the application object; requests built with tag(this) are cancelled
     * in onDestroy.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    private ProductInfoBean mProductBean;
    /**
     * Binding state copied from the intent's product. The value 2 allows renaming and the
     * anti-splash switch; any other value shows the not-bound dialog instead.
     */
    private int mIsBelong;

    /**
     * Token and user id are filled only when logged in; otherwise they stay null and the rename
     * dialog sends nothing.
     */
    private String mToken;
    private String mUserId;
    private boolean mIsLogin;
    /**
     * Latest firmware record from the server, held after getFirmVersion succeeds with data.
     */
    private FirmwareBean.DataBean mFirmDateBean;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Credentials are read once per creation from the first UserBean row, only when the stored
        // login flag is true.
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        if (mIsLogin) {
            UserBean userBean = LitePal.findFirst(UserBean.class);
            mToken = userBean.getToken();
            mUserId = userBean.getUid();
        }
    }

    /**
     * @Description: 进入本Acy, 获取固件bean
     */
    private void getFirmVersion() {
        // Asks for the latest firmware of this product's type, with the type appended to the URL.
        // A 200 with data draws a red dot at the end of the version label when the versions differ
        // and clears it when equal. For example, server 1.2 against product 1.1 shows the dot.
        // Other statuses go to the shared status handler. The loading indicator is hidden on every
        // path.
        showLoading();
        mOkHttp.get()
                .url(ApiConstant.GET_FIRMWARE_VERSION + mProductBean.getType())
                .enqueue(new GsonResponseHandler<FirmwareBean>() {
                    @Override
                    public void onSuccess(int statusCode, FirmwareBean firmwareBean) {
                        if (firmwareBean.getStatus() == 200) {
                            if (firmwareBean.getData() != null) {
                                mFirmDateBean = firmwareBean.getData();
                                // mProductBean is read when the response arrives, not when the
                                // request is made, so it holds whatever bean initView left in
                                // place by then.
                                if (!mFirmDateBean.getVersion().equals(mProductBean.getVersion())){
                                    mTvVersion.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_red_dote, 0);
                                }else {
                                    mTvVersion.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, firmwareBean.getStatus());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        hideLoading();
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Called from onStart, so each time the screen becomes visible the product is re-read from the
     * database. The labels, voice row and switch are refilled, and the firmware version is
     * requested again.
     */
    private void initView() {
        mTvTitle.setText("牙刷设置");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mProductBean = bundle.getParcelable("data");
            if (mProductBean != null) {
                getFirmVersion();

                //刷新是否是绑定状态
                mIsBelong = mProductBean.getIsBelong();
                //通过数据库拿设备的信息
                mProductBean = LitePal.where("uid = ?", mProductBean.getId()).findFirst(ProductInfoBean.class);
                mTvDeviceName.setText(mProductBean.getName());
                mTvDeviceInfo.setText(mProductBean.getId());
                mTvDeviceType.setText(mProductBean.getType());
                mTvMac.setText(StringUtils.stringToMac(mProductBean.getMac()));
                mTvVersion.setText(mProductBean.getVersion());
                //是否可语音
                if ("T16GS".equalsIgnoreCase(TypeJudgeUtils.getDeviceType(mProductBean.getType()))
                        || "RMST201911".equalsIgnoreCase(mProductBean.getType())) {
                    // The voice row shows when TypeJudgeUtils maps the type to T16GS or the raw
                    // type is RMST201911, case ignored; any other type hides it.
                    mRlVoice.setVisibility(View.VISIBLE);
                } else {
                    mRlVoice.setVisibility(View.GONE);
                }
                //是否开启防飞溅
                int splash = mProductBean.getSplash();
                // A stored splash of 2 checks the switch and 1 unchecks it; any other value leaves
                // the switch as it was.
                if (splash == 2) {//开启
                    mSwitchSpatter.setChecked(true);
                } else if (splash == 1) {//关闭
                    mSwitchSpatter.setChecked(false);
                }
            }
        }
        // On the first onStart the listener is attached only after the stored state is applied, so
        // the setChecked calls above do not start the Bluetooth chain.
        mSwitchSpatter.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initView();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    public Object newP() {
        // No presenter; network and Bluetooth calls are made directly from this activity.
        return null;
    }

    @OnClick(R.id.top_bar_iv_close)
    public void close() {
        finish();
    }

    @OnClick({R.id.device_setting_rl_name, R.id.device_setting_rl_voice, R.id.device_setting_rl_tooth,
            R.id.device_setting_rl_firmware_version})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.device_setting_rl_name:
                // Renaming is offered only for a bound product; otherwise a one-button dialog
                // shows the not-bound message.
                if (mIsBelong == 2) {
                    showDialogToEditName();
                } else {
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
                break;
            case R.id.device_setting_rl_voice:
                // The voice and firmware screens receive the database copy of the product under
                // the key product.
                Router.newIntent(this)
                        .to(VoiceRecordActivity.class)
                        .putParcelable("product", mProductBean)
                        .launch();
                break;
            case R.id.device_setting_rl_tooth:
                Router.newIntent(this)
                        .to(TeethBaiKeActivity.class)
                        .launch();

                break;
            case R.id.device_setting_rl_firmware_version:
                Router.newIntent(this)
                        .to(UpgradeActivity.class)
                        .putParcelable("product", mProductBean)
                        .launch();
                break;
        }
    }

    /**
     * Opens an input dialog prefilled with the current name. Confirm passes the typed text to
     * rename only when the network is available and the user is logged in. With no network a toast
     * is shown; when logged out nothing happens. The text is passed as typed, empty included.
     */
    private void showDialogToEditName() {
        new CircleDialog.Builder()
                .setRadius(16)
                .setInputText(mProductBean.getName())
                .setTitle("更改设备名称")
                .setInputHeight(120)
                .autoInputShowKeyboard()
                .setNegative("取消", null)
                .configNegative(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textSize = 46;
                    }
                })
                .setPositiveInput("确定", new OnInputClickListener() {
                    @Override
                    public void onClick(String text, View v) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            if (mIsLogin) {
                                rename(text);
                            }
                        } else {
                            Toast.makeText(context, R.string.not_net, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textSize = 46;
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * PATCHes userId, product id and the new name, with the user's token in the X-user-token
     * header. In a 200 response, data 1 counts as success: the label, the bean and the database
     * row whose uid equals the product id all take the new name. Data other than 1 shows the
     * network-error toast, and other statuses go to the shared handler.
     */
    private void rename(final String newName) {
        showLoading();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", mUserId);
            obj.put("id", mProductBean.getId());
            obj.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(obj.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                mTvDeviceName.setText(newName);
                                mProductBean.setName(newName);
                                mProductBean.updateAll("uid = ?", mProductBean.getId());
                            } else {
                                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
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

    /**
     * Runs for user taps and also for the setChecked calls inside this method. When the product is
     * bound and connected, it picks the byte to write and starts the notify-then-write chain. When
     * it is not connected, it toasts and flips the switch back. When it is not bound, it makes the
     * switch unclickable, flips it back and shows the not-bound dialog.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (mIsBelong == 2) {//判断是否有绑定关系
            // The stored MAC is converted with stringToMac so it can be compared with the MACs
            // BleManager holds for its connections.
            String mac = StringUtils.stringToMac(mProductBean.getMac());
            boolean connected = BleManager.getInstance().isConnected(mac);
            if (connected) {//判断是否连接设备
                mSwitchSpatter.setClickable(true);
                if (isChecked) {
                    // mSplashTime becomes the fourth byte of the command in writeSplashModeData:
                    // checked writes 5, unchecked writes 0.
                    mSplashTime = 5;
                } else {
                    mSplashTime = 0;
                }
                // The loop scans every connected device for the matching MAC and does not break,
                // so each match starts its own chain.
                List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
                for (int i = 0; i < allConnectedDevice.size(); i++) {
                    if (allConnectedDevice.get(i).getMac().equals(mac)) {
                        BleDevice bleDevice = allConnectedDevice.get(i);
                        BluetoothGatt bluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
                        // Looks up service FFB0 and its characteristics FFB1 and FFB2 on the
                        // device's GATT by their full 128-bit UUIDs.
                        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"));
                        BluetoothGattCharacteristic ffb1 = service.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
                        BluetoothGattCharacteristic ffb2 = service.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
                        openNotify(bleDevice, ffb1, ffb2);//开启FFB1通知是，会开启FFB2通知
                    }
                }
            } else {
                ToastUtils.getInstance(context).showToast("设备没有连接");
                // The switch stays clickable, so it can be used once the brush is connected.
                // Returns the switch to the state it had before this change, the inverse of
                // isChecked.
                mSwitchSpatter.setChecked(isChecked ? false : true);
            }
        } else {
            mSwitchSpatter.setClickable(false);
            mSwitchSpatter.setChecked(isChecked ? false : true);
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
    }

    //================================== 设置连接防飞溅模式\获取连接的防飞溅模式 ==========================start
    private void openNotify(final BleDevice bleDevice, final BluetoothGattCharacteristic ffb1,
                            final BluetoothGattCharacteristic ffb2) {
        // First step of the chain. It enables notifications on FFB1 and moves on to FFB2 only on
        // success, so a failure here ends the chain with just a log entry. An FFB1 payload whose
        // hex text is 04090101 sets mSettingSplashSuccess true, and 04090100 sets it false. Any
        // other payload leaves the flag unchanged.
        BleManager.getInstance().notify(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        //开启ffb1的通知，并开启ffb2的通知
                        openFFB2Notify(bleDevice, ffb2, ffb1);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.d(TAG, "onNotifyFailure: ffb1");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // The hex text is matched as a whole against the two cases, so only an
                        // exact match changes the flag.
                        String s = HexUtil.formatHexString(data);
                        switch (s) {
                            case "04090100":
                                mSettingSplashSuccess = false;
                                break;
                            case "04090101":
                                mSettingSplashSuccess = true;
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Fourth byte of the Bluetooth command, set in onCheckedChanged before the chain starts: 5 or
     * 0.
     */
    private int mSplashTime;

    /**
     * Second step: enables FFB2 notifications, and once that succeeds writes the mode to FFB1.
     * Each FFB2 payload that is not skipped either becomes a server update or a failure toast,
     * depending on the last FFB1 reply.
     */
    private void openFFB2Notify(final BleDevice bleDevice, BluetoothGattCharacteristic ffb2, final BluetoothGattCharacteristic ffb1) {
        BleManager.getInstance().notify(
                bleDevice,
                ffb2.getService().getUuid().toString(),
                ffb2.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        writeSplashModeData(bleDevice, ffb1);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.d(TAG, "onNotifyFailure: ffb2");

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                        // Payloads whose hex text contains 090401 or 0601 anywhere are ignored,
                        // with no toast and no request.
                        if (!HexUtil.formatHexString(data).contains("090401") && !HexUtil.formatHexString(data).contains("0601")) {

                            // Relies on an earlier FFB1 notification. The flag starts false and
                            // keeps its last value across taps, so a stale true from a previous
                            // change still lets this pass.
                            if (mSettingSplashSuccess) {

                                String s = HexUtil.formatHexString(data);
                                // Defaults to 1, so any payload other than 04090105 reports the
                                // mode as off. For example, a switch turned on writes 5, and an
                                // FFB2 reply of 04090105 sends 2 to the server.
                                int splash = 1;
                                switch (s) {
                                    case "04090100":
                                        splash = 1;
                                        break;
                                    case "04090105":
                                        splash = 2;
                                        break;

                                    default:
                                        break;
                                }
                                patchDataToServer(splash);

                            } else {
                                ToastUtils.getInstance(context).showToast("设置失败");
                            }

                        }

                    }

                });
    }

    /**
     * PATCHes the splash value, 1 or 2, for this product with the user's token. On data 1 it
     * toasts on or off, stores the value in the bean and updates the database row whose uid equals
     * the product id, so the next initView checks the switch accordingly. Other results are
     * handled as in rename.
     */
    private void patchDataToServer(final int splash) {
        showLoading();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", mUserId);
            obj.put("id", mProductBean.getId());
            obj.put("splash", splash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(obj.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                if (splash == 2) {
                                    Toast.makeText(context, "开启防飞溅模式", Toast.LENGTH_SHORT).show();
                                } else if (splash == 1) {
                                    Toast.makeText(context, "关闭防飞溅模式", Toast.LENGTH_SHORT).show();
                                }
                                mProductBean.setSplash(splash);
                                mProductBean.updateAll("uid = ?", mProductBean.getId());

                            } else {
                                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * Written by FFB1 notifications and read by the FFB2 handler; false until a 04090101 payload
     * arrives.
     */
    private boolean mSettingSplashSuccess;

    private void writeSplashModeData(
            final BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // Command bytes 04 09 01 followed by mSplashTime; turning the switch on sends 04 09 01 05.
        byte[] bytes = {0x04, 0x09, 0x01, (byte) mSplashTime};
        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                bytes,
                new BleWriteCallback() {

                    // Write results are only logged; the screen acts on the FFB2 notification that
                    // follows, not on this callback.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 写入成功");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: 写入失败");
                    }
                });
    }
    //================================== 设置连接防飞溅模式\获取连接的防飞溅模式 ==========================end

    // 取消本页发出的网络请求
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests built with tag(this) are matched here, which are the rename and splash
        // PATCH calls.
        mOkHttp.cancel(this);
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
