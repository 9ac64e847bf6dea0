/*
 * Lets the user pick habits and tooth conditions with checkboxes and a cleaning time with radio
 * buttons, turns these into a speed, a strength and a duration, and sends them to the connected
 * brush over BLE as a mode packet. initData preselects the boxes from the "brush" argument;
 * confirm maps the choices, and judgeConnectStatus finds the connected device whose MAC matches
 * the product. updateFirmMode enables notifications on FFB1 and then FFB2 and writes the packet
 * once FFB2 is ready. The FFB1 reply sets mIsBrushModeSuccess, and the FFB2 handler reads that
 * flag to decide whether to post a BrushModeEvent, store the plan in shared preferences and, when
 * logged in and online, PATCH it to the server.
 */
package com.valdemex.android.ui.fragment.mode;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XFragment;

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
import com.valdemex.android.utils.JsonUtils;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.StringUtils;
import com.valdemex.android.utils.ToastUtils;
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
 * Recommended-mode page; implementing the autosize library's CancelAdapt marker opts it out of
 * that library's screen-size adaptation.
 */
public class RecommendModeFragment extends XFragment implements CancelAdapt {

    private static final String TAG = "RecommendModeFragment";
    @BindView(R.id.recommend_mode_cb_smoking)       CheckBox mCbSmoking;
    @BindView(R.id.recommend_mode_cb_coffee)        CheckBox mCbCoffee;
    @BindView(R.id.recommend_mode_cb_sweet)         CheckBox mCbSweet;
    @BindView(R.id.recommend_mode_cb_drank)         CheckBox mCbDrank;
    @BindView(R.id.recommend_mode_cb_facing)        CheckBox mCbFacing;
    @BindView(R.id.recommend_mode_cb_implant_teeth) CheckBox mCbImplantTeeth;
    @BindView(R.id.recommend_mode_cb_Soaked_teeth)  CheckBox mCbSoakedTeeth;
    @BindView(R.id.recommend_mode_cb_dental_calculus) CheckBox mCbDentalCalculus;
    @BindView(R.id.recommend_mode_rb_white_01)  RadioButton mRbWhite01;
    @BindView(R.id.recommend_mode_rb_white_02)  RadioButton mRbWhite02;
    @BindView(R.id.recommend_mode_rb_white_03)  RadioButton mRbWhite03;
    @BindView(R.id.recommend_mode_rb_white_04)  RadioButton mRbWhite04;
    @BindView(R.id.recommend_mode_rb_white_05)  RadioButton mRbWhite05;
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Shared between the two notify callbacks: FFB1's handler writes it and FFB2's handler reads
     * it to choose between the success path and the failure toast.
     */
    private boolean mIsBrushModeSuccess;
    /**
     * Mode passed in under "brush"; it is used only to preselect the checkboxes and the time
     * button in initData.
     */
    private BrushModeBean mBrushModeBean;
    /**
     * Product passed in under "data"; it supplies the ownership flag and the MAC checked in
     * judgeConnectStatus, and the id sent to the server.
     */
    private ProductInfoBean mDataBean;
    /**
     * Filled from the first stored UserBean only when logged in; otherwise this and mToken stay
     * null.
     */
    private String mUserId;
    private String mToken;
    /**
     * Read once in initData from the "user_status" preference; the server upload happens only when
     * this is true.
     */
    private boolean mIsLogin;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment (postModeDataToServer tags its PATCH
        // with this), so no response callback runs after the fragment is destroyed.
        mOkHttp.cancel(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // When logged in, LitePal.findFirst returns the first saved UserBean, whose token and uid
        // are later sent with the upload.
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        if (mIsLogin) {
            UserBean userBean = LitePal.findFirst(UserBean.class);
            mToken = userBean.getToken();
            mUserId = userBean.getUid();
        }
        // Arguments come from newInstance; a "brush" entry must be present, since the switches
        // below read its fields without a null check.
        if (getArguments() != null) {
            mBrushModeBean = (BrushModeBean) getArguments().getSerializable("brush");
            mDataBean = getArguments().getParcelable("data");
        }
        String strength = mBrushModeBean.getStrength();
        String revolution = mBrushModeBean.getRevolution();
        int duration = mBrushModeBean.getDuration();

        // Preselects the condition box that confirm maps back to the same strength: "0" facing,
        // "1" soaked teeth, "2" dental calculus; any other value leaves all three unchecked.
        switch (strength) {
            case "0":
                mCbFacing.setChecked(true);
                break;
            case "1":
                mCbSoakedTeeth.setChecked(true);
                break;
            case "2":
                mCbDentalCalculus.setChecked(true);
                break;
            default:
                break;
        }
        // The same for speed: "35000" checks sweet and "31000" checks drank; smoking and coffee
        // both map to 48000 in confirm, but only smoking is restored here.
        switch (revolution) {
            case "31000":
                mCbDrank.setChecked(true);
                break;
            case "35000":
                mCbSweet.setChecked(true);
                break;
            case "48000":
                mCbSmoking.setChecked(true);
                break;
            default:
                break;
        }
        // Durations 120, 180 and 300 check the first, third and fifth time buttons; the second and
        // fourth also yield 120 and 180 in confirm but are never preselected.
        switch (duration) {
            case 120:
                mRbWhite01.setChecked(true);
                break;
            case 180:
                mRbWhite03.setChecked(true);
                break;
            case 300:
                mRbWhite05.setChecked(true);
                break;
            default:
                break;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend_mode;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * 更新固件模式
     */
    private void updateFirmMode(final BleDevice bleDevice, final int cleanTime, final String strength, final String speed) {
        // FFB1 notify is enabled first, then FFB2 after a delay. The mode packet is written to
        // FFB1 only once FFB2 notify succeeds, so the device's echo is not missed. The flag of an
        // earlier write is cleared, so only this write's FFB1 reply counts.
        mIsBrushModeSuccess = false;
        // Looks up the FFB0 service and its FFB1 and FFB2 characteristics by full 128-bit UUIDs
        // built on the standard Bluetooth base UUID.
        final BluetoothGattService service = BleManager.getInstance().getBluetoothGatt(bleDevice).getService(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"));
        final BluetoothGattCharacteristic ffb1 = service.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic ffb2 = service.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
        //开启FFB1通知
        openFFB1Notify(bleDevice, ffb1);
        //开启FFB2通知
        openFFB2Notify(bleDevice, ffb1, ffb2, cleanTime, strength, speed);
    }

    /**
     * 往FFB1写入模式参数
     */
    private void writeModeParams(BleDevice bleDevice, BluetoothGattCharacteristic ffb1, int cleanTime, String strength, String revolution) {
        // The duration is split into two bytes with StringUtils.intTo2Bytes; a revolution such as
        // 35000 still fits, because two unsigned bytes hold up to 65535.
        byte[] time = StringUtils.intTo2Bytes(cleanTime);
        byte[] speed = StringUtils.intTo2Bytes(Integer.parseInt(revolution));
        // Offsets match those the FFB2 handler reads back from the device: 3 mode, 4 strength, 5
        // and 6 duration, 7 and 8 speed. Example: strength "1" becomes the single byte 1 at index
        // 4.
        byte[] data = {0x9, 0x03, 0x01, 0x05, (byte) Integer.parseInt(strength), time[0], time[1], speed[0], speed[1]};
        writeData(bleDevice, ffb1, data);
    }

    /**
     * 写入数据
     */
    private void writeData(BleDevice bleDevice, BluetoothGattCharacteristic ffb1, byte[] data) {
        // Addresses the write by the service and characteristic UUID strings taken from the
        // characteristic itself; both callbacks only log, so the user learns the outcome only
        // through the FFB2 notify handler.
        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess写入推荐模式成功: " + total + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: " + exception.toString());
                    }
                });
    }

    /**
     * 打开FFB1通知
     */
    private void openFFB1Notify(final BleDevice bleDevice, final BluetoothGattCharacteristic ffb1) {
        // Subscribes to FFB1 without waiting for success; FFB2 is subscribed 500 later whether or
        // not this call succeeded.
        BleManager.getInstance().notify(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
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
                        String hex = HexUtil.formatHexString(data);
                        // The whole hex string is compared, so only an exact four-byte payload
                        // changes the flag; any other FFB1 notification leaves it unchanged.
                        switch (hex) {
                            case "04030101":

                                mIsBrushModeSuccess = true;

                                break;

                            case "04030100":
                                mIsBrushModeSuccess = false;
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * 打开FFB2通知，打开成功后写入数据
     */
    private void openFFB2Notify(final BleDevice bleDevice, final BluetoothGattCharacteristic ffb1, final BluetoothGattCharacteristic ffb2, final int cleanTime,
                                final String strength, final String speed) {
        // new Handler() binds to the calling thread's Looper; confirm runs from a click, so the
        // delayed task runs on the main thread, 500 after the FFB1 subscribe starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().notify(
                        bleDevice,
                        ffb2.getService().getUuid().toString(),
                        ffb2.getUuid().toString(),
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                Log.d(TAG, "onNotifySuccess: FFB2");
                                writeModeParams(bleDevice, ffb1, cleanTime, strength, speed);
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                // On failure nothing is written, so the device keeps its earlier
                                // mode and the user sees no message.
                                Log.d(TAG, "onNotifyFailure: 开启ffb2通知失败" + exception.toString());
                            }

                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                // Payloads whose hex contains "090401" or "0601" anywhere are
                                // skipped; every other FFB2 notification is treated as the result
                                // of the mode write.
                                if (!HexUtil.formatHexString(data).contains("090401") && !HexUtil.formatHexString(data).contains("0601")) {
                                    // Relies on the FFB1 reply having arrived before this
                                    // notification; if it has not, the flag is still false and the
                                    // failure toast is shown.
                                    if (mIsBrushModeSuccess) {
                                        // Values come from the device's reply at the request's
                                        // offsets, so the event, the local save and the upload
                                        // carry what the device reported, not what confirm chose.
                                        String mode = String.valueOf(StringUtils.bytes1ToInt(data, 3));
                                        String strenge = String.valueOf(StringUtils.bytes1ToInt(data, 4));
                                        int time = StringUtils.bytes2ToInt(data, 5);
                                        String revolution = String.valueOf(StringUtils.bytes2ToInt(data, 7));
                                        Log.d(TAG, "设置刷牙模式: 模式：" + mode + "强度：" + strenge + "时间：" + time + "转速：" + revolution);
                                        //发送通知，下发成功
                                        EventBus.getDefault().post(new BrushModeEvent(time, "推荐模式", Integer.parseInt(mode), strenge, revolution));
                                        //保存数据
                                        String customData = saveModeData(revolution, strenge, time);
                                        //发送网络请求
                                        if (NetworkUtils.isNetworkAvailable(context)) {
                                            // Upload needs both a network and a login; offline the
                                            // plan is still saved locally and a toast appears,
                                            // while a logged-out user gets the local save with no
                                            // message.
                                            if (mIsLogin) {
                                                postModeDataToServer(customData);
                                            }
                                        } else {
                                            ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
                                        }
                                    } else {
                                        // Reached when FFB1 replied "04030100", or has not replied
                                        // yet; the raw payload is logged for inspection.
                                        String hexString = HexUtil.formatHexString(data);
                                        ToastUtils.getInstance(context).showToast("设置推荐模式失败");
                                        Log.d(TAG, "设置刷牙模式: 失败"+hexString);
                                    }
                                }
                            }
                        }
                );
            }
        }, 500);
    }


    /**
     * The radio choice sets the duration: buttons 1 and 2 give 120, 3 and 4 give 180, 5 gives 300;
     * with none checked nothing is sent. Habits set the speed by priority: smoking or coffee
     * (48000), then sweet (35000), then drank (31000). Conditions set the strength: dental
     * calculus "2", then soaked teeth "1", then implant or facing "0". Example: button 3 with
     * coffee, sweet and soaked teeth checked gives 180, "48000", "1".
     */
    @OnClick(R.id.recommend_mode_btn)
    public void confirm() {
        boolean smokingChecked = mCbSmoking.isChecked();
        boolean coffeeChecked = mCbCoffee.isChecked();
        boolean sweetChecked = mCbSweet.isChecked();
        boolean drankChecked = mCbDrank.isChecked();
        boolean facingChecked = mCbFacing.isChecked();
        boolean implantTeethChecked = mCbImplantTeeth.isChecked();
        boolean soakedTeethChecked = mCbSoakedTeeth.isChecked();
        boolean dentalCalculusChecked = mCbDentalCalculus.isChecked();

        boolean b1 = mRbWhite01.isChecked();
        boolean b2 = mRbWhite02.isChecked();
        boolean b3 = mRbWhite03.isChecked();
        boolean b4 = mRbWhite04.isChecked();
        boolean b5 = mRbWhite05.isChecked();
        // Defaults kept when no box in a group is checked, so even an empty selection sends a
        // valid mode.
        String revolution = "31000";
        String strength = "0";
        if (b1) {
            int cleanTime = 120;
            if (smokingChecked | coffeeChecked) {
                revolution = "48000";
            } else if (sweetChecked) {
                revolution = "35000";
            } else if (drankChecked) {
                revolution = "31000";
            }
            if (dentalCalculusChecked) {
                strength = "2";
            } else if (soakedTeethChecked) {
                strength = "1";
            } else if (implantTeethChecked | facingChecked) {
                strength = "0";
            }
            judgeConnectStatus(cleanTime, strength, revolution);
        } else if (b2) {
            int cleanTime = 120;
            if (smokingChecked | coffeeChecked) {
                revolution = "48000";
            } else if (sweetChecked) {
                revolution = "35000";
            } else if (drankChecked) {
                revolution = "31000";
            }
            if (dentalCalculusChecked) {
                strength = "2";
            } else if (soakedTeethChecked) {
                strength = "1";
            } else if (implantTeethChecked | facingChecked) {
                strength = "0";
            }
            judgeConnectStatus(cleanTime, strength, revolution);
        } else if (b3) {
            int cleanTime = 180;
            if (smokingChecked | coffeeChecked) {
                revolution = "48000";
            } else if (sweetChecked) {
                revolution = "35000";
            } else if (drankChecked) {
                revolution = "31000";
            }
            if (dentalCalculusChecked) {
                strength = "2";
            } else if (soakedTeethChecked) {
                strength = "1";
            } else if (implantTeethChecked | facingChecked) {
                strength = "0";
            }
            judgeConnectStatus(cleanTime, strength, revolution);
        } else if (b4) {
            int cleanTime = 180;
            if (smokingChecked | coffeeChecked) {
                revolution = "48000";
            } else if (sweetChecked) {
                revolution = "35000";
            } else if (drankChecked) {
                revolution = "31000";
            }
            if (dentalCalculusChecked) {
                strength = "2";
            } else if (soakedTeethChecked) {
                strength = "1";
            } else if (implantTeethChecked | facingChecked) {
                strength = "0";
            }
            judgeConnectStatus(cleanTime, strength, revolution);
        } else if (b5) {
            int cleanTime = 300;
            if (smokingChecked | coffeeChecked) {
                revolution = "48000";
            } else if (sweetChecked) {
                revolution = "35000";
            } else if (drankChecked) {
                revolution = "31000";
            }
            if (dentalCalculusChecked) {
                strength = "2";
            } else if (soakedTeethChecked) {
                strength = "1";
            } else if (implantTeethChecked | facingChecked) {
                strength = "0";
            }
            judgeConnectStatus(cleanTime, strength, revolution);
        }
    }

    private void judgeConnectStatus(int cleanTime, String strength, String revolution) {
        // Sends only when the product's isBelong is 2; any other value shows the not-owned dialog
        // instead.
        if (mDataBean.getIsBelong()==2) {
            List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
            if (allConnectedDevice.size() == 0) {
                Toast.makeText(context, "暂无设备连接", Toast.LENGTH_SHORT).show();
            } else {
                // Compares each connected device's MAC with the product's MAC as formatted by
                // StringUtils.stringToMac; a match gets the mode, and each non-matching device in
                // the list shows its own "not connected" toast.
                for (int i = 0; i < allConnectedDevice.size(); i++) {
                    if (allConnectedDevice.get(i).getMac().equals(StringUtils.stringToMac(mDataBean.getMac()))) {
                        //发送推送至设备
                        BleDevice bleDevice = allConnectedDevice.get(i);
                        updateFirmMode(bleDevice, cleanTime, strength, revolution);
                    } else {
                        Toast.makeText(getContext(), "该设备未连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            new CircleDialog.Builder().setRadius(16)
                    .setText(getString(R.string.no_belong_dialog))
                    .setPositive("确定", null)
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            // Enlarges the confirm button text of this dialog only.
                            params.textSize = 46;
                        }
                    })
                    .show(getFragmentManager());
        }
    }

    /**
     * 保存数据到本地
     */
    private String saveModeData(String revolution, String strength, int cleanTime) {
        // Stored plan list: entries with mode "5" are overwritten with the new values and marked
        // latest "1", and all others get latest "0". If no entry has mode "5", none is added, so
        // only the latest flags change.
        String customData = SPUtils.getInstance().getString("device_plan");

        ArrayList<BrushModeBean> brushModeBeans = JsonUtils.getEntityFromJson(customData, BrushModeBean.class);
        if (brushModeBeans != null) {
            for (int i = 0; i < brushModeBeans.size(); i++) {
                BrushModeBean brushModeBean = brushModeBeans.get(i);

                if ("5".equalsIgnoreCase(brushModeBean.getMode())) {
                    //设置为最新
                    brushModeBean.setDesc("推荐模式");
                    brushModeBean.setMode("5");
                    brushModeBean.setDuration(cleanTime);
                    brushModeBean.setRevolution(revolution);
                    brushModeBean.setStrength(strength);
                    brushModeBean.setLatest("1");
                } else {
                    //其余设为旧数据
                    brushModeBean.setLatest("0");
                }
            }
        }
        Gson gson = new Gson();
        // If the stored text did not parse into a list, brushModeBeans is null and Gson writes the
        // JSON text null, which replaces the stored value.
        String json = gson.toJson(brushModeBeans);
        SPUtils.getInstance().put("device_plan", json);
        // Returns the string just stored, which the caller uploads as customData.
        return SPUtils.getInstance().getString("device_plan");
    }


    /**
     * 上传数据到服务器 当登录和连接一个设备的前提下
     */
    private void postModeDataToServer(String customData) {
        //执行上传网络任务
        showLoading();
        // customData goes in as a string value, so the plan list travels as JSON text inside the
        // body rather than as a nested array. A JSONException is only printed, and the request
        // still goes out with whatever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mDataBean.getId());
            jsonObject.put("userId", mUserId);
            jsonObject.put("customData", customData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // PATCH to PRODUCT_UPDATE carrying the login token header; tag(this) lets onDestroy cancel
        // it.
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        // Reports success only for body status 200 with data 1; other statuses go
                        // to NetErrorConstant.netStatusHandle. Both callbacks call hideLoading,
                        // closing the showLoading above.
                        if (response.getStatus() == 200) {
                            if (response.getData()==1){
                                ToastUtils.getInstance(context).showToast("上传成功");
                            }else {
                                ToastUtils.getInstance(context).showToast("上传失败");
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        hideLoading();
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * The argument keys "brush" and "data" must match those read in initData.
     */
    public static RecommendModeFragment newInstance(BrushModeBean brushModeBean, ProductInfoBean data) {
        Bundle args = new Bundle();
        args.putSerializable("brush",brushModeBean);
        args.putParcelable("data",data);
        RecommendModeFragment fragment = new RecommendModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired on TAG across onResume and onPause, so the analytics page
        // time covers only the visible period.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
