/*
 * Records a voice clip to a WAV file, plays it back, lets the user choose a reminder date and a
 * repetition count, and sends the clip plus those settings to a connected BLE device. Recording
 * works as a toggle: recordCheck starts AudioRecordFunc and a RecordUIThread whose ticks reach
 * RecordUIHandler, and updateRecordUI draws the elapsed time and stops recording after 600 ticks.
 * Uploading runs as a chain of callbacks: checkConnectStatus, openNotify, the FFB1 notify, the
 * FFB2 notify, handleRecordData, then mReadChunkRunnable and mWritePacketRunnable, which send the
 * file as 4096-byte chunks of 128-byte packets. Each packet write is started from the previous
 * write's success callback, and each new chunk is started by an acknowledgment notification on
 * FFB1. The transfer counters (chunkIndex, packetIndex, pg128Count, totalPg, subCount, bytes4K)
 * are plain fields that those runnables and callbacks share. After the last chunk is acknowledged,
 * writeVoiceWarnParams sends the date and count.
 */
package com.valdemex.android.ui.activity.voice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.valdemex.android.R;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.ble.callback.BleNotifyCallback;
import com.valdemex.android.ble.callback.BleWriteCallback;
import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.exception.BleException;
import com.valdemex.android.ble.utils.HexUtil;
import com.valdemex.android.record.AudioFileFunc;
import com.valdemex.android.record.AudioRecordFunc;
import com.valdemex.android.record.ErrorCode;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.utils.DateUtils;
import com.valdemex.android.utils.StringUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that EasyPermissions results for the storage request reach
 * onPermissionsGranted and onPermissionsDenied; CancelAdapt marks the screen for the
 * AndroidAutoSize library to leave unadapted.
 */
public class VoiceRecordActivity extends XActivity implements EasyPermissions.PermissionCallbacks, CancelAdapt {

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.voice_record_tv_voice_play)
    TextView mTvVoicePlay;
    @BindView(R.id.voice_record_tv_start_record)
    TextView mTvStartRecord;
    @BindView(R.id.voice_record_tv_warn_date)
    TextView mTvWarnDate;
    @BindView(R.id.voice_record_tv_repetitions)
    TextView mTvRepetitions;
    @BindView(R.id.voice_record_btn)
    Button mRecordBtn;
    @BindView(R.id.voice_record_tv_record_time)
    TextView mTvRecordTime;
    @BindView(R.id.voice_record_progressBar)
    ProgressBar mProgressBar;

    private static final String TAG = "录制语音";
    /**
     * These are the values stored under the "cmd" key of the Bundle attached to each message for
     * RecordUIHandler, whose switch picks the action from them.
     */
    private static final int CMD_RECORDING_TIME = 2000;
    private static final int CMD_RECORD_FAIL = 2001;
    private static final int CMD_RECORD_STOP = 2002;
    private static final int CMD_PLAY_TIME = 2003;
    /**
     * Latest tick count reported by RecordUIThread; updateRecordUI caps it at 600.
     */
    private int mRecordTime;

    private RecordUIThread recordUiThread;
    private RecordUIHandler recordUiHandler;

    private ProductInfoBean mProductBean;
    private BleDevice mBleDevice;
    /**
     * Set only when the upload button finds the WAV file; its length fixes totalPg and subCount
     * for the whole transfer.
     */
    private File mRecordFile;
    /**
     * Number of 128-byte packets in the whole file, rounded up: a 10000-byte file gives 79. It is
     * sent in every packet header and divides the progress.
     */
    private int totalPg;

    /**
     * Holds "1" to "5", filled in initData; the picker shows them, and writeVoiceWarnParams parses
     * the chosen text back to an int.
     */
    private List<String> optionsRepetitions = new ArrayList<>();

    /**
     * Characteristic that every packet is written to; handleRecordData stores it because the
     * runnables take no arguments.
     */
    private BluetoothGattCharacteristic mFFB1;
    private long mTotalLength;
    /**
     * Bytes of the chunk being sent; each run of mReadChunkRunnable replaces it.
     */
    private byte[] bytes4K;
    /**
     * chunkIndex is the index of the 4 KB chunk being sent, and packetIndex is the 128-byte packet
     * within it. Both are shared between the runnables and the BLE callbacks.
     */
    private int chunkIndex = 0, packetIndex = 0;
    /**
     * Packets in the current chunk, rounded up: a full 4096-byte chunk gives 32 and a 1808-byte
     * last chunk gives 15.
     */
    private int pg128Count = 0;
    private static final int WRITE_VOICE_WARN_SUCCESS = 1;
    private static final int WRITE_VOICE_WARN_FAILURE = 2;
    /**
     * Set from the FFB1 notifications 040c0100 and 040c0101, which answer the reminder-parameter
     * write.
     */
    private int mWriteType;
    /**
     * Progress dialog for the upload; mWritePacketRunnable updates it and it is dismissed on any
     * failure or on completion.
     */
    private ProgressDialog mDialog;


    @Override
    public void initData(Bundle savedInstanceState) {
        // The upload button stays disabled until startRecord enables it, so an upload cannot begin
        // before a recording has been started in this screen.
        mRecordBtn.setEnabled(false);
        mTvTitle.setText("语音录制");

        // Storage access is requested with request code 0; onRequestPermissionsResult forwards the
        // answer to EasyPermissions, and the callbacks only log it.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        if(EasyPermissions.hasPermissions(this,perms)){
            Log.d(TAG, "onCreate: 获取的权限");
        }else {
            EasyPermissions.requestPermissions(this,"必要权限",0,perms);
        }
        recordUiHandler = new RecordUIHandler();
        Bundle extras = getIntent().getExtras();
        // Without a "product" extra, mProductBean stays null and the upload button only stops
        // recording.
        if (extras != null) {
            mProductBean = extras.getParcelable("product");
        }

        for (int i = 1; i <= 5; i++) {
            optionsRepetitions.add("" + i);
        }

        // The reminder date starts as tomorrow: the current time plus 86,400,000 ms, formatted by
        // Kits.Date.getYmd.
        String tomorrow = Kits.Date.getYmd(System.currentTimeMillis() + 24 * 3600 * 1000);
        mTvWarnDate.setText(tomorrow);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "获取成功的权限" + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i(TAG, "获取失败的权限" + perms);
    }

    @Override
    public int getLayoutId() {
        // The static flag DeviceHomeActivity.isGuGong selects the layout; stopRecord checks the
        // same flag to pick the matching play icon.
        return DeviceHomeActivity.isGuGong ? R.layout.activity_voice_record_gugong : R.layout.activity_voice_record;
    }

    @Override
    public Object newP() {
        // No presenter is used; all logic lives in this activity.
        return null;
    }

    @OnClick({R.id.top_bar_iv_return, R.id.voice_record_tv_voice_play, R.id.voice_record_rl_warn_date, R.id.voice_record_rl_repetitions, R.id.voice_record_btn,R.id.voice_record_tv_start_record})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.top_bar_iv_return:
                finish();
                break;
            case R.id.voice_record_tv_voice_play:
                // Playback always reads the fixed path from AudioFileFunc.getWavFilePath(), the
                // same file that the upload sends.
                File file = new File(AudioFileFunc.getWavFilePath());
                if (!file.exists()) {
                    Toast.makeText(context, "请先录音", Toast.LENGTH_SHORT).show();
                } else {
                    startPlay(file);
                }
                break;
            case R.id.voice_record_tv_start_record:

                //开启录音权限检查
                recordCheck();
                break;
            case R.id.voice_record_rl_warn_date:
                selectWarnDate();
                break;
            case R.id.voice_record_rl_repetitions:
                selectRepetitions();
                break;
            case R.id.voice_record_btn:
                // Ends any recording in progress before the file is checked and read; it does
                // nothing when mRecordState is already -1.
                stopRecord();

                if (mProductBean != null) {
                    // Only an isBelong value of 2 allows the upload; any other value shows the
                    // no_belong_dialog message with a single confirm button.
                    if (mProductBean.getIsBelong() == 2) {
                        //上传录音文件，使用已保存到路径的录音文件
                        mRecordFile = new File(AudioFileFunc.getWavFilePath());
                        if (!mRecordFile.exists()) {
                            Toast.makeText(context, "请先录音", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //连接状态判断，同步录音，写入语音提醒参数
                        checkConnectStatus();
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
                }

                break;
        }
    }

    private void checkConnectStatus() {
        // The product MAC is converted once by stringToMac, and the result is used both for the
        // isConnected check and to match the connected device.
        String mac = StringUtils.stringToMac(mProductBean.getMac());
        Log.d(TAG, "checkConnectStatus: " + mac);
        boolean supportBle = BleManager.getInstance().isSupportBle();
        if (supportBle) {
            boolean blueEnable = BleManager.getInstance().isBlueEnable();
            if (!blueEnable) {
                // If Bluetooth is off, this only asks the system to enable it (request code 1); no
                // upload starts on this press.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 1);
            } else {
                boolean connected = BleManager.getInstance().isConnected(mac);
                if (connected) {
                    List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
                    // The device is matched by the MAC formatted through stringToMac. Each match
                    // opens a non-cancelable progress dialog and starts the notify chain.
                    for (int i = 0; i < allConnectedDevice.size(); i++) {
                        if (allConnectedDevice.get(i).getMac().equals(mac)) {
                            BleDevice bleDevice = allConnectedDevice.get(i);
                            mDialog = new ProgressDialog(this);
                            mDialog.setMessage("同步中...");
                            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mDialog.setCancelable(false);
                            mDialog.show();
                            mRecordBtn.setEnabled(false);
                            openNotify(bleDevice);
                            Log.d(TAG, "checkConnectStatus: 已连接");
                        }
                    }
                } else {
                    ToastUtils.getInstance(context).showToast("该设备未连接");
                }
            }
        } else {
            ToastUtils.getInstance(context).showToast("该设备不支持蓝牙");
        }
    }

    private void openNotify(BleDevice bleDevice) {
        // Finds service 0000ffb0 and its characteristics ffb1 and ffb2 by full 128-bit UUID; both
        // are passed down the notify chain.
        BluetoothGatt bluetoothGatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"));

        BluetoothGattCharacteristic ffb1 = service.getCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic ffb2 = service.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
        openFFB1Notify(bleDevice, ffb1, ffb2);
    }

    private void openFFB1Notify(BleDevice bleDevice, BluetoothGattCharacteristic ffb1, BluetoothGattCharacteristic ffb2) {
        // Enables notifications on FFB1 first; only its success goes on to FFB2. FFB1
        // notifications carry the device's replies, which are matched as hex text against four
        // exact values.
        BleManager.getInstance().notify(bleDevice, ffb1.getService().getUuid().toString(), ffb1.getUuid().toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {

                Log.d(TAG, "onNotifySuccess: FFB1");
                openFFB2Notify(bleDevice, ffb1, ffb2);
            }

            @Override
            public void onNotifyFailure(BleException exception) {

                Log.d(TAG, "onNotifyFailure: FFB1");
                // A failed subscription ends the sync: the dialog closes and nothing else is
                // written.
                mDialog.dismiss();
                ToastUtils.getInstance(context).showToast("同步失败");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Log.d(TAG, "onCharacteristicChanged: FFB1::" + HexUtil.formatHexString(data));

                String s = HexUtil.formatHexString(data);
                switch (s) {
                    case "040c0100":

                        // Reply 040c0100 marks the reminder-parameter write as failed and leaves
                        // the counters as they are.
                        mWriteType = WRITE_VOICE_WARN_FAILURE;
                        break;
                    case "040c0101":
                        // Reply 040c0101 marks the reminder-parameter write as successful and
                        // clears every transfer counter.
                        mWriteType = WRITE_VOICE_WARN_SUCCESS;
                        resetParams();
                        break;
                    case "04050100":
                        // Reply 04050100 aborts the upload by closing the dialog; the counters are
                        // cleared at the start of the next handleRecordData.
                        ToastUtils.getInstance(context).showToast("上传失败");
                        mDialog.dismiss();
                        break;
                    case "04050101":
                        // Reply 04050101 acknowledges a whole chunk. The next chunk is sent only
                        // after this reply: with subCount 3, the third acknowledgment makes
                        // chunkIndex 3, which is not below 3, so the sync finishes and the
                        // reminder parameters are written.
                        chunkIndex++;
                        packetIndex = 0;
                        if (chunkIndex < subCount) {
                            // Posting to mHandler runs the chunk read later on the looper that the
                            // handler was created on, rather than inside this BLE callback.
                            mHandler.postDelayed(mReadChunkRunnable, 0);
                        } else {
                            mDialog.dismiss();
                            ToastUtils.getInstance(context).showToast("同步完成");
                            writeVoiceWarnParams(bleDevice, ffb1);
                        }
                        break;
                }
            }
        });
    }


    private void openFFB2Notify(BleDevice bleDevice, BluetoothGattCharacteristic ffb1, BluetoothGattCharacteristic ffb2) {
        BleManager.getInstance().notify(bleDevice, ffb2.getService().getUuid().toString(), ffb2.getUuid().toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Log.d(TAG, "onNotifySuccess: FFB2");
                // Packets are written only after both subscriptions have succeeded, so the FFB1
                // chunk acknowledgments can be received.
                handleRecordData(bleDevice, ffb1);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.d(TAG, "onNotifyFailure: 开启ffb2通知失败" + exception.toString());
                mDialog.dismiss();
                ToastUtils.getInstance(context).showToast("同步失败");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                String s = HexUtil.formatHexString(data);
                Log.d(TAG, "onCharacteristicChanged: " + s);

                // Notifications whose hex text contains 090401 or 0601 are filtered out before the
                // mWriteType switch.
                if (!HexUtil.formatHexString(data).contains("090401") && !HexUtil.formatHexString(data).contains("0601")) {
                    switch (mWriteType) {

                    }
                }

            }
        });
    }

    /**
     * Number of 4096-byte chunks in the file, rounded up: a 10000-byte file gives 3.
     */
    private int subCount;

    /**
     * Clears the shared transfer counters; called before each transfer and after reply 040c0101.
     */
    private void resetParams() {
        chunkIndex = 0;
        packetIndex = 0;
        pg128Count = 0;
        totalPg = 0;
        subCount = 0;
    }

    private void handleRecordData(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // Stores the device and characteristic in fields because mWritePacketRunnable reads them
        // with no arguments.
        mBleDevice = bleDevice;
        mFFB1 = ffb1;
        resetParams();


        //获取文件长度
        mTotalLength = mRecordFile.length();
        // Rounding-up division: 10000 bytes is 78 full packets with 16 left over, so totalPg is
        // 79.
        if (mTotalLength % 128 == 0) {
            totalPg = (int) (mTotalLength / 128);
        } else {
            totalPg = (int) (mTotalLength / 128) + 1;
        }

        // Same rounding for chunks: 10000 is 2 × 4096 with 1808 left over, so subCount is 3.
        if (mTotalLength % 4096 == 0) {
            subCount = (int) (mTotalLength / 4096);
        } else {
            subCount = (int) (mTotalLength / 4096) + 1;
        }
        // Starts the first chunk; later chunks are started only by reply 04050101.
        mHandler.postDelayed(mReadChunkRunnable, 0);

    }

    /**
     * Queues chunk reads, while the separate handler field queues packet writes; both are created
     * when the activity object is constructed.
     */
    private Handler mHandler = new Handler();


    Runnable mReadChunkRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the current chunk from offset chunkIndex * 4096. Only the last chunk may be
            // shorter, at mTotalLength % 4096 bytes (1808 for a 10000-byte file).
            if (mTotalLength % 4096 == 0) {
                bytes4K = StringUtils.read_part_file(mRecordFile, chunkIndex * 4096, 4096);
            } else {
                if (chunkIndex == (subCount - 1)) {
                    bytes4K = StringUtils.read_part_file(mRecordFile, chunkIndex * 4096, (int) (mTotalLength % 4096));
                } else {
                    bytes4K = StringUtils.read_part_file(mRecordFile, chunkIndex * 4096, 4096);
                }
            }


            if (bytes4K != null) {
                // Rounding-up division of the chunk length: 4096 gives 32 and 1808 gives 15. If
                // read_part_file returns null, the previous count is kept.
                if (bytes4K.length % 128 == 0) {
                    pg128Count = bytes4K.length / 128;
                } else {
                    pg128Count = bytes4K.length / 128 + 1;
                }
            }

            // Sends the chunk's first packet; each later packet of the chunk is posted from
            // onWriteSuccess.
            handler.postDelayed(mWritePacketRunnable, 0);
        }
    };

    Handler handler = new Handler();

    Runnable mWritePacketRunnable = new Runnable() {
        @Override
        public void run() {

            // When packetIndex is out of range, these defaults leave a header with packet number 0
            // and an empty payload in the first branch.
            int currentPg = 0;
            byte[] bytes = new byte[]{};
            // A chunk whose length is a multiple of 128 has only full packets. This includes the
            // last chunk of a file whose length is a multiple of 128 but not of 4096.
            if (bytes4K.length % 128 == 0) {
                if (packetIndex < pg128Count) {
                    bytes = StringUtils.subBytes(bytes4K, packetIndex * 128, 128);
                    // Chunks before this one are full, 32 packets each.
                    currentPg = packetIndex + 1 + (chunkIndex * 32);
                }
            } else {
                // Full 4 KB chunks hold 32 packets (4096 / 128), so the 1-based packet number
                // across the file is packetIndex + 1 + chunkIndex * 32. With a 10000-byte file, the
                // last chunk is chunkIndex = 2 and its last packet is packetIndex = 14, giving
                // 14 + 1 + 64 = 79, which equals totalPg.
                currentPg = packetIndex + 1 + (chunkIndex * 32);
                if (packetIndex < pg128Count) {
                    // Only the packet numbered totalPg is short: its length is bytes4K.length %
                    // 128, which is 1808 % 128 = 16 bytes for the 10000-byte example.
                    if (currentPg == totalPg) {
                        bytes = StringUtils.subBytes(bytes4K, packetIndex * 128, bytes4K.length % 128);
                    } else {
                        bytes = StringUtils.subBytes(bytes4K, packetIndex * 128, 128);
                    }
                }
            }

            // The frame starts with four fixed bytes, then the total packet count and this
            // packet's number, each packed into two bytes by intTo2Bytes.
            byte[] totalBytes = StringUtils.intTo2Bytes(totalPg);
            byte[] packCurrentBytes = StringUtils.intTo2Bytes(currentPg);
            byte[] header = new byte[]{(byte) 0x88, 0x05, 0x01, 0x08, totalBytes[0], totalBytes[1],
                    packCurrentBytes[0], packCurrentBytes[1]};
            Log.d(TAG, "发包: " + HexUtil.formatHexString(packCurrentBytes));
            String top = HexUtil.formatHexString(header);
            String con = HexUtil.formatHexString(bytes);
            // Header and payload are joined through their hex text, so data holds the 8 header
            // bytes followed by up to 128 payload bytes.
            byte[] data = HexUtil.hexStringToBytes(top + con);
            BleManager.getInstance().write(
                    mBleDevice, mFFB1.getService().getUuid().toString(),
                    mFFB1.getUuid().toString(),
                    data,
                    false,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.d(TAG, "onWriteSuccess: " + HexUtil.formatHexString(justWrite));
                            // packetIndex advances only here, after a confirmed write, so a single
                            // packet write is in flight at a time. When packetIndex reaches
                            // pg128Count, no more writes are posted, and the chunk waits for reply
                            // 04050101.
                            packetIndex++;
                            if (packetIndex < pg128Count) {
                                if (packetIndex == pg128Count - 1) {
                                    handler.postDelayed(mWritePacketRunnable, 0);
                                } else {
                                    handler.postDelayed(mWritePacketRunnable, 0);
                                }
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            // A failed write ends the sync without retrying; the counters keep
                            // their values until the next handleRecordData.
                            ToastUtils.getInstance(context).showToast("写入失败");
                            mDialog.dismiss();
                        }

                    }
            );
            // Integer percentage computed when the write is queued, not when it succeeds: packet
            // 40 of 79 gives 4000 / 79 = 50.
            mDialog.setProgress(currentPg * 100 / totalPg);
        }
    };

    private void writeVoiceWarnParams(BleDevice bleDevice, BluetoothGattCharacteristic ffb1) {
        // The count is the repetitions text as an int, so that text must be a plain number such as
        // one from optionsRepetitions.
        String countStr = mTvRepetitions.getText().toString();
        int count = Integer.parseInt(countStr);
        String date = mTvWarnDate.getText().toString();
        // DateUtils.getDateLong parses the text with pattern yyyy-MM-dd. The result is divided by
        // 1000 to whole seconds, and 946656000 is subtracted; a result of 1,000,000,000,000 would
        // give 1,000,000,000 − 946,656,000 = 53,344,000.
        int dateLong = (int) (DateUtils.getDateLong("yyyy-MM-dd", date) / 1000) - 946656000;
        byte[] bytesDate = StringUtils.intToBytes(dateLong);
        Log.d(TAG, "writeVoiceWarnParams: " + dateLong + "次数" + count);
        // An 8-byte frame: three fixed bytes, the four bytes that intToBytes gives for the date
        // value, then the count, which fits a byte because it is 1 to 5.
        byte[] voiceData = new byte[]{
                8, 12, 1,
                bytesDate[0], bytesDate[1], bytesDate[2], bytesDate[3],
                (byte) count
        };
        // Sent once, after the last chunk is acknowledged; the device answers on FFB1 with
        // 040c0100 or 040c0101.
        BleManager.getInstance().write(
                bleDevice,
                ffb1.getService().getUuid().toString(),
                ffb1.getUuid().toString(),
                voiceData,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "onWriteSuccess:设置语音提醒参数 ");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d(TAG, "onWriteFailure: 设置语音提醒参数");
                    }
                });
    }

    private void selectRepetitions() {
        OptionsPickerView pvRepetitions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes optionsRepetitions, so the text becomes one of "1" to "5".
                mTvRepetitions.setText(optionsRepetitions.get(options1));
            }
        })
                .setTitleText("重复次数")
                .setSubCalSize(16)
                .setTitleSize(16)
                .setContentTextSize(16)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .build();

        pvRepetitions.setPicker(optionsRepetitions);//一级选择器
        pvRepetitions.show();
    }

    private void selectWarnDate() {

        Calendar startDate = Calendar.getInstance();//系统当前时间
        // The picker shows year, month and day only, and setRangDate starts its range at the
        // current time, so the user can only pick today or a later date.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String s = DateUtils.dateToString(date);
                mTvWarnDate.setText(s);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setSubCalSize(16)
                .setTitleSize(16)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setRangDate(startDate, null)
                .build();
        pvTime.setTitleText("提醒日期");
        pvTime.show();
    }

    private int mRecordState = -1;//-1 : 结束状态，0：录制状态

    /**
     * The record view works as a toggle: when idle it starts recording (after the runtime
     * RECORD_AUDIO check with request code 100 on API 23 and later), and while recording it stops.
     */
    private void recordCheck() {

        if (mRecordState == -1) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                    //申请权限时，系统会弹出一个dialog窗口，用于向用户请求权限
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            100);
                } else {

                    startRecord();
                }
            } else {
                startRecord();
            }
        } else if (mRecordState == 0) {

            stopRecord();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecord();
                } else {

                    //拒绝了权限请求时，向用户提示权限已拒绝
                    ToastUtils.getInstance(context).showToast("权限已拒绝");
                }
                break;
            default:
                break;
        }
    }

    //播放语音
    private void startPlay(File file) {
        // A new MediaPlayer is created on each play and released when it ends or fails.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Releasing here, and on the IOException path, gives each player created in
                    // startPlay one release.
                    mediaPlayer.release();
                    mTvVoicePlay.setText("开始播放");
                    mTvStartRecord.setClickable(true);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    ToastUtils.getInstance(context).showToast("播放错误");
                    // Returning false lets OnCompletionListener run, which releases the player and
                    // restores the labels.
                    return false;
                }
            });
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mTvVoicePlay.setText("结束播放");
            // The record view cannot be clicked while playing; onCompletion makes it clickable
            // again.
            mTvStartRecord.setClickable(false);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            ToastUtils.getInstance(context).showToast("播放失败");
        }
    }

    //开始录音
    private void startRecord() {
        // Enabling the upload button here is what first allows an upload in this screen.
        mRecordBtn.setEnabled(true);
        // Starting while already recording only reports ErrorCode.E_STATE_RECODING through the
        // handler, which logs it.
        if (mRecordState != -1)//正在录音
        {
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("cmd", CMD_RECORD_FAIL);
            b.putInt("msg", ErrorCode.E_STATE_RECODING);
            msg.setData(b);
            recordUiHandler.sendMessage(msg); // 向Handler发送消息,更新UI
        } else {
            AudioRecordFunc audioRecord = AudioRecordFunc.getInstance();
            // The label and play button change before the result is checked.
            int result = audioRecord.startRecordAndFile();
            mTvStartRecord.setText("结束");
            mTvVoicePlay.setBackgroundResource(R.drawable.ic_voice_record_play_gray);
            mTvVoicePlay.setClickable(false);
            if (result == ErrorCode.SUCCESS) {
                // A new timer runnable and thread are made for each recording, so the tick count
                // restarts at 1.
                recordUiThread = new RecordUIThread();
                Thread thread = new Thread(recordUiThread);
                thread.start();
                // The state becomes 0 only on success, so after a failed start recordCheck treats
                // the next tap as a new start.
                mRecordState = 0;// 录音状态
            } else {
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putInt("cmd", CMD_RECORD_FAIL);
                b.putInt("msg", result);
                msg.setData(b);
                recordUiHandler.sendMessage(msg); // 向Handler发送消息,更新UI
            }
        }
    }

    //结束录音
    private void stopRecord() {
        // Does nothing when idle, so both the upload button and the 600-tick limit can call it
        // without checking.
        if (mRecordState != -1)//正在录音
        {
            switch (mRecordState) {
                case 0:
                    AudioRecordFunc audioRecord = AudioRecordFunc.getInstance();
                    audioRecord.stopRecordAndFile();
                    mTvStartRecord.setText("录制");
                    if (DeviceHomeActivity.isGuGong) {
                        mTvVoicePlay.setBackgroundResource(R.drawable.ic_voice_record_play_red_gugong);
                    } else {
                        mTvVoicePlay.setBackgroundResource(R.drawable.ic_voice_record_play_blue);
                    }

                    mTvVoicePlay.setClickable(true);
                    break;
            }

            if (recordUiThread != null)//释放
            {
                // Clears the loop flag; the thread ends after its current sleep and may still send
                // one more tick.
                recordUiThread.stopThread();
            }

            if (recordUiHandler != null)//释放
            {
                recordUiHandler.removeCallbacks(recordUiThread);
            }

            // The message carries the state before it is reset, so the handler sees 0 and logs the
            // file size; it is delivered 10 ms later.
            Message msg = new Message();
            Bundle b = new Bundle();// 存放数据
            b.putInt("cmd", CMD_RECORD_STOP);
            b.putInt("msg", mRecordState);
            msg.setData(b);
            recordUiHandler.sendMessageDelayed(msg, 10); // 向Handler发送消息,更新UI
            mRecordState = -1;
        }
    }

    //录音线程，开线程跑秒
    class RecordUIThread implements Runnable {
        int mTimeMill = 1;
        boolean vRun = true;

        void stopThread() {
            vRun = false;
        }

        @Override
        public void run() {
            while (vRun) {
                try {
                    Thread.sleep(16); // 16毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mTimeMill++;

                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putInt("cmd", CMD_RECORDING_TIME);
                b.putInt("msg", mTimeMill);
                msg.setData(b);
                recordUiHandler.sendMessage(msg); // 向Handler发送消息,更新UI
            }
        }
    }


    //录音handler，开线程跑秒
    @SuppressLint("HandlerLeak")
    class RecordUIHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            int vCmd = b.getInt("cmd");
            switch (vCmd) {
                //正在录音
                case CMD_RECORDING_TIME:
                    mRecordTime = b.getInt("msg");
                    updateRecordUI();
                    break;
                //录音错误
                case CMD_RECORD_FAIL:
                    int vErrorCode = b.getInt("msg");
                    // A recording error is only turned into text and logged; nothing is shown to
                    // the user.
                    String vMsg = ErrorCode.getErrorInfo(VoiceRecordActivity.this, vErrorCode);
                    Log.d(TAG, "handleMessage: 录音失败" + vMsg);
                    break;
                //停止录音
                case CMD_RECORD_STOP:
                    int vRecordState = b.getInt("msg");
                    // Only a stop that came from the recording state (0) reads and logs the size
                    // of the recorded file.
                    if (vRecordState == 0) {
                        AudioRecordFunc audioRecord = AudioRecordFunc.getInstance();
                        long size = audioRecord.getRecordFileSize();
                        Log.d(TAG, "handleMessage: 录音成功录音已停止." + "录音文件:" + AudioFileFunc.getWavFilePath()
                                + "\n"
                                + "文件大小：" + size);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateRecordUI() {

        // Ticks are capped at 600, so the progress bar (ticks / 6) runs from 0 to 100.
        if (mRecordTime > 600) {
            mRecordTime = 600;
        }

        mProgressBar.setProgress(mRecordTime / 6);
        String sStr;
        String msStr;
        // The text shows ticks / 60 and ticks % 60, each padded to two digits: 125 ticks gives
        // "02:05" and 600 gives "10:00".
        if (mRecordTime % 60 == 0) {
            int s = mRecordTime / 60;
            if (s < 10) {
                sStr = "0" + String.valueOf(s);
            } else {
                sStr = String.valueOf(s);
            }
            msStr = "00";
        } else {
            int s = mRecordTime / 60;
            if (s < 10) {
                sStr = "0" + String.valueOf(s);
            } else {
                sStr = String.valueOf(s);
            }
            int ms = mRecordTime % 60;
            if (ms < 10) {
                msStr = "0" + String.valueOf(ms);
            } else {
                msStr = String.valueOf(ms);
            }
        }
        mTvRecordTime.setText(sStr + ":" + msStr);

        // Reaching the cap ends the recording automatically; ticks still queued also clamp to 600,
        // but stopRecord ignores them once the state is -1.
        if (mRecordTime == 600) {
            stopRecord();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; the onResume call here is paired with
        // MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
