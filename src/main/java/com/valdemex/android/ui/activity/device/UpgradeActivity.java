/*
 * Shows a product's installed and latest firmware versions and, when the user triggers an upgrade,
 * downloads the firmware package and flashes it over Bluetooth LE with the Nordic DFU library.
 * initData asks the server for the newest version. A click then passes through ownership,
 * Bluetooth and connection checks in checkConnectStatus before downloadFirmware fetches the zip
 * and starts DFUService. Progress and completion come back through mDfuProgressListener, which is
 * registered only between onResume and onPause. A completed flash triggers
 * updateServerFirmwareVersion, which records the new version on the server and in the local
 * database. mProductBean, mData, mUserBean and mProgressDialog are shared across these steps and
 * must be set by the earlier ones before the later ones run.
 */
package com.valdemex.android.ui.activity.device;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.FirmwareBean;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.net.response.IResponseHandler;
import com.valdemex.android.service.DFUService;
import com.valdemex.android.utils.FileUtils;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 固件升级界面
 */
public class UpgradeActivity extends XActivity implements EasyPermissions.PermissionCallbacks, CancelAdapt {
    private static final String TAG = "固件升级";
    @BindView(R.id.top_bar_tv_title) TextView mTvTitle;
    @BindView(R.id.firmware_tv_current_version) TextView mTvCurrentVersion;
    @BindView(R.id.firmware_tv_new_version) TextView mTvNewVersion;
    @BindView(R.id.firmware_btn_upgrade) Button mBtnUpgrade;
    /**
     * Product passed in through the "product" intent extra; its mac, type, version and id feed
     * every later request.
     */
    private ProductInfoBean mProductBean;
    /**
     * Latest firmware descriptor from the server; it stays null until the version request
     * succeeds, and the upgrade path refuses to start while it is null.
     */
    private FirmwareBean.DataBean mData;
    /**
     * Created fresh for each upgrade attempt in checkConnectStatus and then updated and dismissed
     * by the download callbacks and the DFU listener.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Loaded from LitePal only when the saved login flag is true; its token authorises the
     * download and the version update.
     */
    private UserBean mUserBean;
    private MyOkHttp mOkHttp;

    public UpgradeActivity() {
        // The HTTP client is the app-wide instance, taken once at construction and reused for
        // every request this screen makes.
        mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTvTitle.setText("固件升级");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //获取产品信息
            mProductBean = extras.getParcelable("product");
        }
        // The login flag decides two things: whether a user record is loaded, and whether the
        // latest version is requested at all.
        boolean isLogin = SPUtils.getInstance().getBoolean("user_status");
        if (isLogin) {
            mUserBean = LitePal.findFirst(UserBean.class);
        }

        // With no network only a toast is shown, so mData stays null and a later upgrade tap ends
        // at the "net_error" toast in checkConnectStatus.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (isLogin) {
                //获取最新固件版本
                showLoading();
                // The product type is appended to the endpoint, so the server returns the latest
                // firmware for that product type.
                mOkHttp.get()
                        .url(ApiConstant.GET_FIRMWARE_VERSION + mProductBean.getType())
                        .enqueue(new GsonResponseHandler<FirmwareBean>() {
                            @Override
                            public void onSuccess(int statusCode, FirmwareBean response) {
                                hideLoading();
                                // Only an application-level status of 200 counts as success; any
                                // other status is passed to the shared network-status handler,
                                // even when the HTTP call itself succeeded.
                                if (response.getStatus() == 200) {
                                    if (response.getData() != null) {
                                        mData = response.getData();
                                        mTvNewVersion.setText(mData.getVersion());
                                        if (mProductBean != null) {
                                            mTvCurrentVersion.setText(mProductBean.getVersion());
                                            // Versions are compared as exact strings, not
                                            // numerically: "1.0.2" against "1.0.2" greys out the
                                            // button, while "1.0.2" against "1.0.10" (or a mere
                                            // whitespace difference) re-enables it.
                                            if (mProductBean.getVersion().equals(mData.getVersion())) {
                                                //如果当前版本已经是最新版，则禁止重复升级
                                                mBtnUpgrade.setClickable(false);
                                                mBtnUpgrade.setBackgroundResource(R.drawable.ic_login_btn_gray_bg);
                                            } else {
                                                //否则保持开启
                                                mBtnUpgrade.setClickable(true);
                                                mBtnUpgrade.setBackgroundResource(R.drawable.login_btn_bg_press);
                                            }
                                        }
                                    }

                                } else {
                                    NetErrorConstant.netStatusHandle(context, response.getStatus());
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                hideLoading();
                                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            Toast.makeText(context, R.string.not_net, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick({R.id.top_bar_iv_return, R.id.firmware_btn_upgrade})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.firmware_btn_upgrade:
                //固件升级
                //如果设备不属于当前登录的用户，则无法进行固件升级
                if (mProductBean.getIsBelong() == 2) {
                    checkConnectStatus();
                } else {
                    //不是本人设备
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
            case R.id.top_bar_iv_return:
                finish();
                break;
            default:
        }
    }

    /**
     * 检查是否已经连接上设备
     */
    private void checkConnectStatus() {
        // The stored mac is converted to the address format that BleManager and the DFU initiator
        // are given.
        String mac = StringUtils.stringToMac(mProductBean.getMac());
        boolean supportBle = BleManager.getInstance().isSupportBle();
        if (supportBle) {
            boolean blueEnable = BleManager.getInstance().isBlueEnable();
            if (!blueEnable) {
                //打开蓝牙
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 asks the system to turn Bluetooth on; this attempt then ends
                // without downloading anything.
                startActivityForResult(intent, 1);
            } else {
                //判断设备是否连接
                boolean connected = BleManager.getInstance().isConnected(mac);
                if (connected) {
                    if (mData == null) {
                        //未获取到最新固件版本
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String currentVersion = mProductBean.getVersion();
                    String newVersion = mData.getVersion();
                    // This re-checks the versions even though the button may already be disabled,
                    // because the button state is only set once the version request has returned.
                    if (!currentVersion.equals(newVersion)) {
                        //获取更新的文件
                        String path = mData.getPath();
                        mProgressDialog = new ProgressDialog(this);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setMessage("升级中...");
                        // The dialog cannot be cancelled, so it closes only through the dismiss
                        // calls in the download failure paths, onDfuCompleted or onError.
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        downloadFirmware(path, mac);
                    } else {
                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "设备未连接", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        //下载文件，然后调起升级
        String path = mData.getPath();
        String mac = StringUtils.stringToMac(mProductBean.getMac());
        downloadFirmware(path, mac);
    }

    private void downloadFirmware(String path, final String mac) {
        // Sends an authenticated GET with the user token header and the firmware's server-side
        // path as the "filePath" parameter.
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", mUserBean.getToken())
                .url(ApiConstant.DOWNLOAD_FILE)
                .addParam("filePath", path)
                .enqueue(new IResponseHandler() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    public void onSuccess(Response response) {
                        try {
                            // The whole firmware body is read into memory before it is written to
                            // the cache directory.
                            byte[] bytes = response.body().bytes();
                            Log.d(TAG, "onSuccess: " + bytes.length);
                            File file = bytesToZip(bytes);
                            if (file != null) {
                                Log.d(TAG, "onSuccess: " + file.length() + mac);
                                // The DFU target is the same address that passed the connection
                                // check; the package is handed over by file path, and the
                                // library's own notification is disabled.
                                DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                                        .setDisableNotification(true)
                                        .setZip(file.getPath());
                                // DFU runs in DFUService, so progress arrives asynchronously
                                // through mDfuProgressListener and not through this callback.
                                starter.start(getBaseContext(), DFUService.class);
                            } else {
                                // A null file means the package could not be written to the cache,
                                // which is reported as the same network error as a failed
                                // download.
                                mProgressDialog.dismiss();
                                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Log.d(TAG, "onFailure: zip");
                        mProgressDialog.dismiss();
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                    }
                });
    }


    /**
     * Writes the downloaded bytes to "upgrade.zip" in the app cache directory and returns null
     * when there is no cache directory.
     */
    private File bytesToZip(byte[] bytes) {
        File file = null;
        File cacheDir = getCacheDir();
        if (null != cacheDir) {
            String path = cacheDir.getAbsolutePath();
            //文件名
            file = FileUtils.getFile(bytes, path, "upgrade.zip");
        }
        return file;
    }


    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        //申请权限失败
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * 升级成功后，通过云端的修改当前产品的固件版本
     */
    private void updateServerFirmwareVersion() {
        showLoading();
        // A JSONException is only printed, so the PATCH still goes out with whatever fields were
        // added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mProductBean.getId());
            jsonObject.put("userId", mUserBean.getUid());
            jsonObject.put("version", mData.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mUserBean.getToken())
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            // Besides status 200, the response data must equal 1 before the new
                            // version is treated as saved on the server.
                            if (response.getData() == 1) {
                                mTvCurrentVersion.setText(mData.getVersion());
                                //更新本地固件版本
                                mProductBean.setVersion(mData.getVersion());
                                // The local product row is matched by its uid column using the
                                // product id, so the stored version matches what the server now
                                // holds.
                                mProductBean.updateAll("uid = ?", mProductBean.getId());
                            } else {
                                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //网络状态码处理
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

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means DFU events are delivered to this
        // screen only while it is in the foreground.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        MobclickAgent.onPause(this);
    }

    /**
     * Field initialisers run during construction, so the listener already exists by the time
     * onResume registers it.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d("dfu", "onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            //      设备已经连接
            Log.d("dfu", "onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            //         DFU 进程开始
            Log.d("dfu", "onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Log.d("dfu", "onDfuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Log.d("dfu", "onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {

            Log.d("dfu", "onProgressChanged");
            // The percentage is applied directly to the dialog, whose default maximum of 100
            // matches the 0 to 100 range of the percent.
            mProgressDialog.setProgress(percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.d("dfu", "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.d("dfu", "onDeviceDisconnecting");
        }

        // The "upgrade complete" toast is tied to the device disconnecting, not to onDfuCompleted,
        // so any disconnect reported by the DFU service shows it.
        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            //          设备已经断开连接
            Toast.makeText(context, "升级完成", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            //            升级完成
            Log.d("dfu", "onDfuCompleted");
            // The server and local version are updated only after the device reports a completed
            // flash, not after the download.
            mProgressDialog.dismiss();
            //进行服务端的版本更新
            updateServerFirmwareVersion();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            //            升级终止
            Log.d("dfu", "onDfuAborted");

        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            //            升级错误
            mProgressDialog.dismiss();
            Toast.makeText(context, "升级失败，请重新升级", Toast.LENGTH_SHORT).show();
        }
    };

}
