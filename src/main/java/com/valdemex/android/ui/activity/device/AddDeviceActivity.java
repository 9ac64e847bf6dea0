/*
 * Lets the signed-in user add or bind one brushing device, opened either with a scanned BleDevice
 * or with a ProductInfoBean from a QR code or typed entry. initData loads the user, works out the
 * MAC and model, shows a picture and asks the server whether that MAC is bound; the answer decides
 * which of the Add and Bind buttons is enabled. Add posts straight to the server. Bind first
 * connects over BLE and enables notifications on ffb1 and then ffb2. It then runs a chain of
 * commands in which each ffb1 acknowledgement sets mType and writes the next command, and mType
 * tells the ffb2 listener how to parse the data reply. After the last acknowledgement the gathered
 * values are posted; a scanned device is then fetched, saved locally and its brush history
 * uploaded before the main screen opens.
 */
package com.valdemex.android.ui.activity.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.AddDeviceBean;
import com.valdemex.android.bean.BelongStatusBean;
import com.valdemex.android.bean.BrushHistoryBean;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.ProductDetailBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.ble.callback.BleGattCallback;
import com.valdemex.android.ble.callback.BleNotifyCallback;
import com.valdemex.android.ble.callback.BleWriteCallback;
import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.exception.BleException;
import com.valdemex.android.ble.utils.HexUtil;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.StringUtils;
import com.valdemex.android.utils.TypeJudgeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Has no presenter, so all network and BLE work runs here, and the fields below carry state
 * between the asynchronous callbacks. Implementing CancelAdapt makes the AutoSize library skip
 * screen adaptation for this activity.
 */
public class AddDeviceActivity extends XActivity implements CancelAdapt {

    /**
     * Also set as the visible screen title in initData, so changing it changes the title as well
     * as the log tag.
     */
    private static final String TAG = "添加设备";
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.add_device_iv_add_bg)
    ImageView mIvAddDevice;
    @BindView(R.id.add_device_iv_bind_bg)
    ImageView mIvBindDevice;
    @BindView(R.id.add_device_tv_loading)
    TextView mTvLoading;
    @BindView(R.id.add_device_tv_mac)
    TextView mTvMac;
    @BindView(R.id.add_device_iv_device_icon)
    ImageView mIvDeviceIcon;
    @BindView(R.id.add_device_tv_add_device)
    TextView mTvAddDevice;
    @BindView(R.id.add_device_tv_bind_device)
    TextView mTvBindDevice;
    //服务器返回的设备绑定状态
    private int mBelongStatus;
    /**
     * Taken from the application singleton when the activity object is built. Requests tagged with
     * this activity are all cancelled together in onDestroy.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * MAC in the form BleManager connects with and the screen shows; StringUtils.macToString
     * converts it for every server URL or body.
     */
    private String mMac;
    /**
     * Model code used for the picture lookup, the default image and the type field of the bind
     * request.
     */
    private String mProductType;
    /**
     * Read once in initData from the stored UserBean. Every request sends the token as the
     * X-user-token header and the uid in its path or body.
     */
    private String mToken;
    private String mUserId;
    private String mName;
    /**
     * Values stored in mType after each ffb1 acknowledgement. Their numeric order is not the
     * command order, which runs WRITE_DEVICE_TIME, READ_DEVICE_INFO, WRITE_REMAIN_TIME,
     * READ_HISTORY_DATA. WRITE_DEVICE_TIME is 0, the default of mType, so ffb2 data arriving
     * before any acknowledgement is parsed as a time reply.
     */
    private static final int READ_DEVICE_INFO = 1;
    private static final int WRITE_DEVICE_TIME = 0;
    private static final int READ_HISTORY_DATA = 3;
    private static final int WRITE_REMAIN_TIME = 2;
    //用来判断当前ffb2收到的数据属于哪一步通讯
    private int mType;
    //0-BLE对象过来 1-二维码或者手动输入过来
    private int mFlags;
    /**
     * Set only on the QR or typed-entry path. postDataToServer updates it in local storage, and
     * onDestroy uses its MAC to find the connected device whose ffb2 notifications it stops.
     */
    private ProductInfoBean mProductInfoBean;
    /**
     * Set when the BLE connection succeeds; postDataToServer(2) reads its name, so a bind request
     * is only valid after a connection.
     */
    private BleDevice mBleDevice;
    /**
     * The fields from here down are filled by the ffb2 listener during the bind sequence.
     * remainTime, batteryValue and mFirmwareVersion go into the bind request, and historyBeanList
     * is uploaded after the product is saved.
     */
    private String macAddress;
    private String productMode;
    private int remainTime;
    private int batteryValue;
    /**
     * Recreated empty each time openFFB2Notify runs, so records from an earlier connection are not
     * carried over. It only receives history slots that carry the end marker.
     */
    private List<BrushHistoryBean> historyBeanList;
    private String mFirmwareVersion;
    private int deviceTime;
    private String deviceMode;

    //查询该mac地址的设备是否被绑定
    private void queryMacIsBeLong(String mac) {
        // The spinner shown here is hidden in both the failure and the success callback.
        showLoading();
        // Tagged with this activity, so onDestroy's cancel drops the request if the screen closes
        // first.
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_MAC_IS_BELONG + mac + "/" + mUserId)
                .enqueue(new GsonResponseHandler<BelongStatusBean>() {
                    // A transport failure only shows a toast; the buttons keep the look the layout
                    // gave them.
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        hideLoading();
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, BelongStatusBean response) {
                        hideLoading();
                        // This is the status field of the JSON body, not the HTTP code; any other
                        // value goes to the shared error handler.
                        if (response.getStatus() == 200) {
                            // The server's values map to buttons as follows: 3 enables only Add;
                            // 0, 1 and 2 enable only Bind; 4 and 5 disable both. Any other value
                            // leaves both buttons as the layout drew them.
                            mBelongStatus = response.getData().getIsExist();
                            Log.d(TAG, "onSuccess: " + mBelongStatus);
                            if (response.getData().getProduct() != null) {
                                mName = response.getData().getProduct().getName();
                            }
                            if (mBelongStatus == 3) {
                                //只能添加
                                mIvAddDevice.setImageResource(R.drawable.ic_add_device_blue_bg);
                                mTvAddDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_add_icon_blue, 0, 0, 0);
                                mTvAddDevice.setTextColor(getResources().getColor(R.color.colorAccent));
                                mIvAddDevice.setClickable(true);
                                mIvBindDevice.setImageResource(R.drawable.ic_add_device_gray_bg);
                                mTvBindDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bind_icon_gray, 0, 0, 0);
                                mTvBindDevice.setTextColor(getResources().getColor(R.color.colorText999));
                                mIvBindDevice.setClickable(false);

                            } else if (mBelongStatus == 0 | mBelongStatus == 1 | mBelongStatus == 2) {
                                //重新绑定
                                mIvBindDevice.setImageResource(R.drawable.ic_add_device_blue_bg);
                                mTvBindDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bind_icon_blue, 0, 0, 0);
                                mTvBindDevice.setTextColor(getResources().getColor(R.color.colorAccent));
                                mTvBindDevice.setClickable(true);
                                mIvAddDevice.setImageResource(R.drawable.ic_add_device_gray_bg);
                                mTvAddDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_add_icon_gray, 0, 0, 0);
                                mTvAddDevice.setTextColor(getResources().getColor(R.color.colorText999));
                                mTvAddDevice.setClickable(false);

                            } else if (mBelongStatus == 4 | mBelongStatus == 5) {
                                //既不能添加也不能绑定
                                mIvBindDevice.setImageResource(R.drawable.ic_add_device_gray_bg);
                                mTvBindDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bind_icon_gray, 0, 0, 0);
                                mTvBindDevice.setTextColor(getResources().getColor(R.color.colorText999));
                                mTvBindDevice.setClickable(false);
                                mIvAddDevice.setImageResource(R.drawable.ic_add_device_gray_bg);
                                mTvAddDevice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_add_icon_gray, 0, 0, 0);
                                mTvAddDevice.setTextColor(getResources().getColor(R.color.colorText999));
                                mTvAddDevice.setClickable(false);

                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }
                });
    }

    /**
     * Connects by MAC; a successful connection starts the GATT chain in readBleDeviceData. A
     * failed connection only hides the spinner, and click is the only way back into this method.
     */
    private void connectDevice() {
        BleManager.getInstance().connect(mMac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.d(TAG, "onStartConnect: ");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.d(TAG, "onConnectFail: " + exception.getDescription());
                hideLoading();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stored before the command chain starts, so that postDataToServer(2) can read the
                // device name when the chain ends.
                mBleDevice = bleDevice;
                readBleDeviceData(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // A disconnect only logs. Nothing is reset here, so a command chain cut off midway
                // is simply left where it stopped.
                Log.d(TAG, "onDisConnected: " + device.getMac());
            }
        });
    }

    /**
     * Does nothing if the device is no longer connected. Otherwise it looks up service ffb0 and
     * its two characteristics: ffb1 carries commands and acknowledgements, and ffb2 carries data
     * replies. The service must exist, since getService returns null when it is absent.
     */
    private void readBleDeviceData(BleDevice bleDevice) {
        boolean connected = BleManager.getInstance().isConnected(bleDevice);
        if (connected) {
            BluetoothGatt bluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic ffb1 = service.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic ffb2 = service.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
            //开启ffb1的通知
            openFFB1Notify(bleDevice, ffb1, ffb2);
        }
    }

    /**
     * Notifications are enabled one at a time: ffb2 is enabled only from ffb1's success callback,
     * and the first command is written only from ffb2's success callback. Both listeners are
     * therefore active before the device can answer. A failure here ends the sequence with only a
     * log line.
     */
    private void openFFB1Notify(BleDevice bleDevice, BluetoothGattCharacteristic ffb1,
                                BluetoothGattCharacteristic ffb2) {
        BleManager.getInstance().notify(bleDevice, ffb1.getService().getUuid().toString(), ffb1.getUuid().toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Log.d(TAG, "onNotifySuccess: FFB1");
                //ffb1通知开启成功后开启ffb2通知
                openFFB2Notify(bleDevice, ffb1, ffb2);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.d(TAG, "onNotifyFailure: FFB1");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Log.d(TAG, "onCharacteristicChanged: FFB1::"+HexUtil.formatHexString(data));
                String value = HexUtil.formatHexString(data);
                switch (value) {
                    case "04010101"://读取设备信息成功
                        // mType is set here, before the next command is written, so that the ffb2
                        // reply for this step is decoded with this step's layout.
                        mType = READ_DEVICE_INFO;
                        Log.i(TAG, "读取设备信息: " + value);
                        writeRemainTime(bleDevice,ffb1);
                        break;
                    case "040a0101"://读取剩余更换时间成功
                        mType = WRITE_REMAIN_TIME;
                        Log.i(TAG, "读取换刷头时间: " + value);
                        readHistoryData(bleDevice, ffb1);
                        break;
                    case "04060101"://读历史数据成功
                        mType = READ_HISTORY_DATA;
                        Log.i(TAG, "读取刷牙历史数据: " + value);
                        // This is the last step: the spinner shown by click is hidden here, and
                        // postDataToServer(2) then sends its request without showing it again.
                        hideLoading();
                        postDataToServer(2);
                        break;
                    case "04020101"://矫正时间读取成功
                        mType = WRITE_DEVICE_TIME;
                        Log.d(TAG, "矫正设备时间：" + value);
                        readDeviceInfo(bleDevice,ffb1);
                        break;
                    default:

                        break;
                }
            }
        });
    }

    /**
     * Starts with an empty history list, then enables ffb2 notifications. Their success writes the
     * time command that starts the ffb1 acknowledgement chain.
     */
    private void openFFB2Notify(BleDevice bleDevice, BluetoothGattCharacteristic ffb1,
                                BluetoothGattCharacteristic ffb2) {
        historyBeanList = new ArrayList<>();
        BleManager.getInstance().notify(bleDevice, ffb2.getService().getUuid().toString(), ffb2.getUuid().toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Log.d(TAG, "onNotifySuccess: FFB2");
                //写入当前系统时间
                writeDeviceTime(bleDevice,ffb1);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.d(TAG, "onNotifyFailure: 开启ffb2通知失败" + exception.toString());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                String hexFFB2Data = HexUtil.formatHexString(data);
                // Packets whose hex text contains 090401 anywhere are skipped and not parsed for
                // any step.
                if (!hexFFB2Data.contains("090401")) {
                    // mType is set by the latest ffb1 acknowledgement, so each ffb2 reply must
                    // arrive after its own ack and before the next one. Otherwise it is parsed
                    // with the wrong layout.
                    switch (mType) {
                        case READ_DEVICE_INFO:
                            // Offsets are in hex characters, two per byte: 6..12 is bytes 3 to 5,
                            // 18..28 bytes 9 to 13, 34..58 bytes 17 to 28, 64..76 bytes 32 to 37,
                            // and 82..94 bytes 41 to 46. Because of the byte reads below, the
                            // packet must be at least 58 bytes long.
                            deviceMode = hexFFB2Data.substring(6, 12);
                            productMode = hexFFB2Data.substring(18, 28);
                            macAddress = hexFFB2Data.substring(34, 58);
                            String hardwareVersion = hexFFB2Data.substring(64, 76);
                            mFirmwareVersion = hexFFB2Data.substring(82, 94);
                            //获取设备当前时间(由2000年1月1日至现在的秒数)
                            int deviceTime = StringUtils.bytes4ToInt(data, 50) + 946656000;
                            // The single byte at offset 57, sent as battery in the bind request.
                            batteryValue = StringUtils.bytes1ToInt(data, 57);
                            deviceMode = StringUtils.hex16ToString(deviceMode);
                            productMode = StringUtils.hex16ToString(productMode);
                            macAddress = StringUtils.hex16ToString(macAddress);
                            hardwareVersion = StringUtils.hex16ToString(hardwareVersion);
                            mFirmwareVersion = StringUtils.hex16ToString(mFirmwareVersion);
                            Log.i(TAG, "设备信息:" + hexFFB2Data+
                                    "\n设备制造" + deviceMode +
                                    "\n产品型号:" + productMode +
                                    "\nMAC地址:" + macAddress +
                                    "\n硬件版本:" + hardwareVersion +
                                    "\n固件版本:" + mFirmwareVersion +
                                    "\n设备当前时间:" + deviceTime+
                                    "\n电量:" + batteryValue);
                            break;
                        case WRITE_REMAIN_TIME://读取更换剩余时间
                            // Four bytes from byte offset 3 of the reply, sent as remainTime in
                            // the bind request.
                            remainTime = StringUtils.bytes4ToInt(data, 3);
                            Log.i(TAG, "刷头更换时间:" + remainTime);
                            break;
                        case READ_HISTORY_DATA://历史记录
                            Log.d(TAG, "onCharacteristicChanged: 历史记录：" + hexFFB2Data);
                            // p is the byte offset of the current 19-byte record: 0, 19, 38 and so
                            // on, up to 133 for the eighth record.
                            int p = 0;
                            // Records are 19 bytes from offset 0, so the packet must hold at least
                            // 152 bytes.
                            for (int i = 0; i < 8; i++) {
                                byte[] historyData = new byte[19];
                                System.arraycopy(data, p, historyData, 0, 19);
                                p += 19;
                                //通讯时间  unix 东8区时间---3
                                long sec = StringUtils.bytes4ToInt(historyData, 3) - 60 * 60 * 8;
                                // The record is turned into hex text so the mode can be cut out as
                                // hex characters 14 and 15, which is byte 7 kept as two hex
                                // digits.
                                String hex_20 = HexUtil.formatHexString(historyData);
                                //刷牙模式标志 2    ----14
                                String mode = hex_20.substring(14, 16);
                                //刷牙时长  total seconds   2
                                int duration = StringUtils.bytes2ToInt(historyData, 8);
                                // duration and setting are the 2-byte values at offsets 8 and 10
                                // of the record.
                                int setting = StringUtils.bytes2ToInt(historyData, 10);
                                //结束标志
                                int end = StringUtils.bytes4ToInt(historyData, 15);
                                // Only records whose 4 bytes at offset 15 equal this constant are
                                // kept; slots without it hold no brushing and are skipped.
                                if (end == 878082192) {
                                    // sec is multiplied by 1000, so the bean stores the start time
                                    // in milliseconds.
                                    historyBeanList.add(new BrushHistoryBean(mode, sec * 1000, duration, setting));
                                }
                            }
                            break;
                        case WRITE_DEVICE_TIME:
                            // The time reply: four bytes from offset 3, which are only logged.
                            int correctTime = StringUtils.bytes4ToInt(data, 3);
                            Log.d(TAG, "矫正时间："+correctTime);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 写入当前系统时间
     */
    private void writeDeviceTime(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // Converts current Unix seconds into the device count by subtracting 946656000; for
        // example, Unix 1700000000 becomes 753344000, which fits in an int.
        int remainTime = (int) (System.currentTimeMillis() / 1000 - 946656000);
        Log.d(TAG, "remainTime: " + remainTime);
        byte[] bytes = StringUtils.intToBytes(remainTime);
        // The frame is length 7, command 0x02 and set flag 0x01, followed by the four bytes from
        // StringUtils.intToBytes in the order that method returns them.
        byte[] buffer = new byte[7];
        buffer[0] = (byte) 0x07;//控制命令长度
        buffer[1] = (byte) 0x02;//控制命令标识
        buffer[2] = (byte) 0x01;//设置命令标识
        buffer[3] = bytes[0];
        buffer[4] = bytes[1];
        buffer[5] = bytes[2];
        buffer[6] = bytes[3];

        BleManager.getInstance().write(bleDevice
                , ffb1.getService().getUuid().toString()
                , ffb1.getUuid().toString()
                , buffer
                , new BleWriteCallback() {

                    // A successful write does not advance the chain; the next step waits for the
                    // 04020101 acknowledgement on ffb1.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 矫正设备时间" + total);

                        // 发送数据到设备成功！
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: 矫正设备时间" + exception.toString());

                        // 发送数据到设备失败！

                    }
                });
    }

    /**
     * Writes the three-byte read command 03 06 01 to ffb1. Its acknowledgement 04060101 ends the
     * chain, and the records themselves arrive on ffb2.
     */
    private void readHistoryData(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        BleManager.getInstance().write(bleDevice
                , ffb1.getService().getUuid().toString()
                , ffb1.getUuid().toString()
                , HexUtil.hexStringToBytes("030601")
                , new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // 发送数据到设备成功！
                        Log.i(TAG, "onWriteSuccess: 读取刷牙历史数据" + total);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败！
                        Log.i(TAG, "onWriteFailure: 读取刷牙历史数据" + exception.toString());
                    }
                });
    }

    /**
     * Builds the same 7-byte frame as writeDeviceTime, holding the current device-count seconds,
     * but with command byte 0x0a; its acknowledgement is 040a0101.
     */
    private void writeRemainTime(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        int remainTime = (int) (System.currentTimeMillis() / 1000 - 946656000);
        Log.d(TAG, "remainTime: " + remainTime);
        byte[] bytes = StringUtils.intToBytes(remainTime);
        byte[] buffer = new byte[7];
        buffer[0] = (byte) 0x07;//控制命令长度
        buffer[1] = (byte) 0x0a;//控制命令标识
        buffer[2] = (byte) 0x01;//设置命令标识
        buffer[3] = bytes[0];
        buffer[4] = bytes[1];
        buffer[5] = bytes[2];
        buffer[6] = bytes[3];
        BleManager.getInstance().write(bleDevice
                , ffb1.getService().getUuid().toString()
                , ffb1.getUuid().toString()
                , buffer
                , new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 刷头写入成功" + total);
                        // 发送数据到设备成功！
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败！
                        Log.d(TAG, "onWriteFailure: 刷头 写入失败" + exception.toString());
                    }
                });
    }

    /**
     * Writes the read command 03 01 01. Its acknowledgement 04010101 sets mType so the info packet
     * on ffb2 is parsed, and then writeRemainTime is sent.
     */
    private void readDeviceInfo(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        BleManager.getInstance().write(bleDevice
                , ffb1.getService().getUuid().toString()
                , ffb1.getUuid().toString()
                , HexUtil.hexStringToBytes("030101")
                , new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess: 写入成功" + total);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败！
                        Log.d(TAG, "onWriteFailure: 写入失败" + exception.toString());
                    }
                });
    }

    /**
     * The stored UserBean must exist, since its token and uid are read without a null check. This
     * method then reads the entry extras, shows the MAC and picture, and starts the bind-status
     * query if the network is available.
     */
    @Override
    public void initData(Bundle bundle) {
        mTvTitle.setText(TAG);
        UserBean userBean = LitePal.findFirst(UserBean.class);
        mToken = userBean.getToken();
        mUserId = userBean.getUid();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //mFlags标记 0,可以连接该设备 1，该设备用二维码或者手动输入码获取的
            mFlags = getIntent().getFlags();
            //通过蓝牙传过来的BLEDevice
            if (mFlags == 0) {
                BleDevice bleDevice = extras.getParcelable("data");
                if (bleDevice != null) {
                    mMac = bleDevice.getMac();
                    String deviceType = bleDevice.getName();
                    if (!TextUtils.isEmpty(deviceType)) {
                        // The scanned name is taken to end in 12 characters that are dropped to
                        // leave the model; for example, a 22-character name keeps its first 10.
                        // The name must therefore have at least 12 characters.
                        mProductType = deviceType.substring(0, deviceType.length() - 12);
                    }
                }
            } else if (mFlags == 1) {
                //通过输入mac地址或者二维码扫码过来的ProductInfoBean
                mProductInfoBean = extras.getParcelable("data");
                if (mProductInfoBean != null) {
                    // The stored MAC is converted with stringToMac into the form BLE uses;
                    // onDestroy converts it the same way when it matches connected devices.
                    mMac = StringUtils.stringToMac(mProductInfoBean.getMac());
                    mProductType = mProductInfoBean.getType();
                }
            }

            mTvMac.setText(mMac);
            //获取设备图片地址
            String colorType = mProductInfoBean == null ? "" : mProductInfoBean.getColorType();
            // The cached picture path is keyed by product type plus colour type. Without a
            // ProductInfoBean the colour part is empty, so the key is the type alone.
            String filePath = SPUtils.getInstance().getString(mProductType + colorType);
            // A missing or empty path falls back to the bundled picture for the type.
            if (TextUtils.isEmpty(filePath)) {
                //文件不存在,显示默认图片
                showImgDefault(mProductType, mIvDeviceIcon);
            } else {
                //文件存在，显示本地文件
                Glide.with(context).load(filePath).into(mIvDeviceIcon);
            }
        }

        // Without network the query is skipped, so mBelongStatus keeps its default and the buttons
        // keep their layout look.
        if (NetworkUtils.isNetworkAvailable(context)) {
            //查询设备信息
            queryMacIsBeLong(StringUtils.macToString(mMac));
        } else {
            Toast.makeText(context, R.string.not_net, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps known model codes to bundled pictures and any other code to a generic one. productType
     * must not be null, because switching on a null String throws NullPointerException.
     */
    private void showImgDefault(String productType, ImageView imageView) {
        int mipmapID;
        switch (productType) {
            case "RMST201908":
                mipmapID = R.drawable.ic_device_t20gs_default;
                break;
            case "RMST201911":
                mipmapID = R.drawable.ic_device_t16gs_default;
                break;
            case "RMST201909":
                mipmapID = R.drawable.ic_device_t20g_default;
                break;
            case "RMST201906":
                mipmapID = R.drawable.ic_device_k6g_default;
                break;
            default://未知型号显示默认图片
                mipmapID = R.drawable.ic_device_t16_default;
                break;
        }
        Glide.with(this).load(mipmapID).into(imageView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Add and Bind are checked again against mBelongStatus, using the same values as
     * queryMacIsBeLong, so a tap that does not match the current status only shows a toast.
     */
    @OnClick({R.id.top_bar_iv_return, R.id.add_device_tv_add_device, R.id.add_device_tv_bind_device})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.top_bar_iv_return:
                context.finish();
                break;
            case R.id.add_device_tv_add_device:
                if (mBelongStatus == 3) {
                    //添加
                    showLoading();
                    // Adding needs no BLE data, so the request goes out at once with isBelong 1.
                    postDataToServer(1);
                } else {
                    Toast.makeText(context, "该设备未被绑定,只能绑定该设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_device_tv_bind_device:
                if (mBelongStatus == 0 | mBelongStatus == 1 | mBelongStatus == 2) {
                    //重新绑定
                    showLoading();
                    // Binding first runs the whole BLE sequence; the request is posted only when
                    // the history acknowledgement arrives.
                    connectDevice();
                } else {
                    Toast.makeText(context, "该设备已被绑定,只能添加该设备", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * With isBelong 1 only userId, isBelong and mac are sent; with 2 the values gathered over BLE
     * are added and splash is always 1. For 2, mBleDevice must already be set, because its name is
     * passed through TypeJudgeUtils.getSpecialDeviceName.
     */
    private void postDataToServer(int isBelong) {
        JsonObject jsonObject = new JsonObject();
        String macString = StringUtils.macToString(mMac);
        jsonObject.addProperty("userId", mUserId);
        jsonObject.addProperty("isBelong", isBelong);//1-添加  2-绑定
        Log.d(TAG, "postDataToServer: "+mProductType+">>>>权限"+isBelong);
        if (isBelong == 1) {
            jsonObject.addProperty("mac", macString);
        } else if (isBelong == 2) {
            jsonObject.addProperty("battery", batteryValue);
            jsonObject.addProperty("mac", macString);
            jsonObject.addProperty("name", TypeJudgeUtils.getSpecialDeviceName(mBleDevice.getName()));
            jsonObject.addProperty("remainTime", remainTime);
            jsonObject.addProperty("splash", 1);
            jsonObject.addProperty("type", mProductType);//设备型号
            jsonObject.addProperty("version", mFirmwareVersion);//固件版本
        }
        mOkHttp.post()
                .tag(this)
                .url(ApiConstant.PRODUCT_ADD)
                .addHeader("X-user-token", mToken)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<AddDeviceBean>() {
                             @Override
                             public void onFailure(int statusCode, String error_msg) {
                                 Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                                 hideLoading();
                             }

                             @Override
                             public void onSuccess(int statusCode, AddDeviceBean response) {
                                 // Success needs status 200 and non-null data. The data is the new
                                 // product id, which getProductDataForID uses.
                                 if (response.getStatus() == 200) {
                                     String data = response.getData();
                                     if (data != null) {
                                         // The next step depends on how the screen was opened: a
                                         // scanned device fetches and saves the full product,
                                         // while a QR or typed device only updates the local row
                                         // it came with. On the second path no brush history is
                                         // uploaded.
                                         if (mFlags == 0) {
                                             //蓝牙搜索过来
                                             getProductDataForID(data, isBelong);
                                         } else if (mFlags == 1) {
                                             //二维码或者手动输入过来
                                             mProductInfoBean.setIsBelong(2);
                                             // updateAll returns the number of rows changed. Only
                                             // exactly one moves on to the main screen; otherwise
                                             // the user stays here with the spinner hidden.
                                             int updateSuc = mProductInfoBean.updateAll("uid = ?", mProductInfoBean.getId());
                                             if (updateSuc == 1) {
                                                 hideLoading();
                                                 Router.newIntent(AddDeviceActivity.this)
                                                         .to(MainActivity.class)
                                                         .launch();
                                                 context.finish();
                                             } else {
                                                 hideLoading();
                                             }
                                         }
                                     } else {
                                         NetErrorConstant.netStatusHandle(context, response.getStatus());
                                         hideLoading();
                                     }
                                 } else {
                                     NetErrorConstant.netStatusHandle(context, response.getStatus());
                                     hideLoading();
                                 }
                             }
                         }
                );
    }

    /**
     * Fetches the product by its new id, stores it as a ProductInfoBean with its history text and
     * opens the main screen; after a bind it also uploads the brush records.
     */
    private void getProductDataForID(String productId, int isBelong) {
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_QUERY_BY_ID + productId + "/" + mUserId)
                .enqueue(new GsonResponseHandler<ProductDetailBean>() {
                    @Override
                    public void onSuccess(int statusCode, ProductDetailBean response) {
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                String history = response.getData().getData();
                                ProductDetailBean.DataBean.ProductBean product = response.getData().getProduct();
                                // String.replace swaps every occurrence of id in the JSON text,
                                // which renames the id key to uid so that the server id lands in
                                // ProductInfoBean's uid field.
                                String jsonString = new Gson().toJson(product).replace("id", "uid");
                                ProductInfoBean productInfoBean = new Gson().fromJson(jsonString, ProductInfoBean.class);
                                productInfoBean.setHistory(history);
                                // If save returns false the user stays on this screen, but the
                                // history upload below still runs for a bind.
                                boolean saveSuc = productInfoBean.save();
                                if (saveSuc) {
                                    //跳转到首页
                                    Router.newIntent(AddDeviceActivity.this)
                                            .to(MainActivity.class)
                                            .launch();
                                    context.finish();
                                }
                                // This runs after launch and finish have been called, which is why
                                // the upload request in postBrushHistory is not tagged with this
                                // screen.
                                if (isBelong == 2) {
                                    //网络获取到productID后向服务器上传historyBeanList
                                    postBrushHistory(historyBeanList, productId);
                                }
                            }
                            hideLoading();
                        } else {
                            hideLoading();
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * Builds one JSON object per record, adding the user and product ids. A JSONException only
     * prints its trace, and the partly filled object is still added. An empty list uploads an
     * empty array.
     */
    private void postBrushHistory(List<BrushHistoryBean> historyBeanList, String productId) {
        JSONArray jsonArray = new JSONArray();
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
        }

        // Not tagged with this screen: it is sent as the screen finishes, and onDestroy's cancel
        // must not drop it.
        mOkHttp.post()
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.UPLOAD_BRUSH_HISTORY)
                .jsonParams(jsonArray.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // This callback can run after the screen has finished, because the request
                        // is not cancelled along with the screen.
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            // The body's data field must equal 1 for a successful upload; any
                            // other value shows a failure toast.
                            if (response.getData() != 1) {
                                Toast.makeText(context, "上传历史记录失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }
                });
    }

    /**
     * Stops ffb2 notifications only when mProductInfoBean is set, by comparing each connected
     * device's MAC with the converted stored one. A scanned device is handled only by
     * BleManager.destroy. Every request tagged with this activity is then cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
        if (mProductInfoBean != null) {
            for (int i = 0; i < allConnectedDevice.size(); i++) {
                String broDeviceMac = allConnectedDevice.get(i).getMac();
                if (broDeviceMac.equals(StringUtils.stringToMac(mProductInfoBean.getMac()))) {
                    BleDevice bleDevice = allConnectedDevice.get(i);
                    BleManager.getInstance().stopNotify(bleDevice, "0000ffb0-0000-1000-8000-00805f9b34fb", "0000ffb2-0000-1000-8000-00805f9b34fb");
                }
            }
        }
        BleManager.getInstance().destroy();
        mOkHttp.cancel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is opened here and closed in onPause, so the two calls must stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
