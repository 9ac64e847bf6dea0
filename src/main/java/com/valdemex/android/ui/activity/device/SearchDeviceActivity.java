/*
 * Lets the user find nearby BLE devices that are not yet bound, and open AddDeviceActivity for
 * either a scanned device or a stored product record. Startup runs initView(). It checks BLE
 * support, then asks to enable Bluetooth or goes straight to the permission check, and it loads
 * stored ProductInfoBean rows from LitePal into two list views. Scanning only starts at the end of
 * a chain. checkPermissions() leads to onPermissionGranted(), which shows a GPS dialog or calls
 * setScanRule() and then startScan(). The chain resumes from onActivityResult() and
 * onRequestPermissionsResult() after system screens return. The scan callbacks update the scan
 * adapter and the status views, and onDestroy() cancels any running scan and destroys the
 * BleManager.
 */
package com.valdemex.android.ui.activity.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.ble.callback.BleScanCallback;
import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.data.BleScanState;
import com.valdemex.android.ble.scan.BleScanRuleConfig;
import com.valdemex.android.ui.adapter.DeviceBindListAdapter;
import com.valdemex.android.ui.adapter.DeviceScanListAdapter;
import com.valdemex.android.ui.widget.CustomListView;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.litepal.LitePal;

/**
 * ================================================
 * ##               search_device               ##
 * <p>
 * 1）、设备页面,扫描添加设备
 * ================================================
 */
public class SearchDeviceActivity extends XActivity implements CancelAdapt {

    private static final String TAG = "SearchDeviceActivity";
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;

    @BindView(R.id.search_device_tv_scanning)
    TextView mTvScanning;

    @BindView(R.id.search_device_btn_search)
    Button mBtnScan;

    @BindView(R.id.search_device_scan_listView)
    CustomListView mScanListView;

    @BindView(R.id.search_device_bind_listView)
    CustomListView mBindListView;

    /**
     * 扫描到的设备列表adapter
     */
    private DeviceScanListAdapter mScanAdapter;

    /**
     * 设备列表数据结合
     */
    private List<ProductInfoBean> mDataBeanList;

    //Android6.0权限请求的请求码
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * These request codes are how onActivityResult() and onRequestPermissionsResult() tell which
     * step of the Bluetooth, location and GPS chain just returned.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    //Android 蓝牙请求标志码
    private static final int REQUEST_BLUE_ENABLE = 3;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_device;
    }

    @Override
    public Object newP() {
        // No presenter is used; all the logic lives in this activity.
        return null;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }


    /**
     * 初始化已绑定的设备列表
     */
    private void initBindListView() {
        // The adapter gets the same list that the click handler indexes, so a row position maps
        // straight to an entry in mDataBeanList.
        DeviceBindListAdapter adapter = new DeviceBindListAdapter(SearchDeviceActivity.this, mDataBeanList);
        mBindListView.setAdapter(adapter);
        mBindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductInfoBean dataBean = mDataBeanList.get(position);
                // A stored record is launched with flag value 1 and a ProductInfoBean parcelable.
                // The scanned-device path passes 0 and a BleDevice parcelable, under the same
                // "data" key.
                Router.newIntent(SearchDeviceActivity.this)
                        .to(AddDeviceActivity.class)
                        .addFlags(1)
                        .putParcelable("data", dataBean)
                        .launch();
            }
        });
    }

    /**
     * 初始化扫描的设备列表
     */
    private void initScanListView() {
        // context is the activity context supplied by the XActivity base class.
        mScanAdapter = new DeviceScanListAdapter(context);
        mScanListView.setAdapter(mScanAdapter);
        mScanAdapter.setOnDeviceClickListener(new DeviceScanListAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice) {
                Router.newIntent(SearchDeviceActivity.this)
                        .to(AddDeviceActivity.class)
                        .addFlags(0)
                        .putParcelable("data", bleDevice)
                        .launch();
            }
        });
    }


    private void initView() {
        mTvTitle.setText("搜索设备");
        // This may start the Bluetooth-enable screen or the permission and scan chain before the
        // lists below are set up.
        checkBlueEnable();
        //查询本地数据库设备列表信息
        mDataBeanList = LitePal.findAll(ProductInfoBean.class);
        //初始化已绑定的设备列表
        initBindListView();
        //初始化扫描的设备列表
        initScanListView();
    }


    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
    }

    @OnClick(R.id.search_device_btn_search)
    public void searchDevice() {
        checkPermissions();
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // The scan uses whatever rule setScanRule() last passed to the shared BleManager, which is
        // why every caller runs setScanRule() first.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Results from an earlier scan are cleared so a rescan starts empty. The button is
                // made unclickable until onScanFinished() re-enables it, which blocks overlapping
                // scans.
                mScanAdapter.clearScanDevice();
                mScanAdapter.notifyDataSetChanged();
                mTvScanning.setText("正在扫描蓝牙设备中,请稍后...");
                mBtnScan.setText("正在扫描");
                mBtnScan.setClickable(false);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                // Only delegates to the base callback; the list is updated in onScanning().
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                //把地址中的冒号去掉
                String scannedMac = result.getMac().replace(":", "");
                // Each result is added first and removed again if it is already stored. For
                // example, "AA:BB:CC:11:22:33" becomes "AABBCC112233" and is dropped when a stored
                // bean's mac equals that exact string. The match is case-sensitive.
                mScanAdapter.addDevice(result);
                mScanAdapter.notifyDataSetChanged();
                for (int i = 0; i < mDataBeanList.size(); i++) {
                    ProductInfoBean dataBean = mDataBeanList.get(i);
                    String mac = dataBean.getMac();
                    if (mac.equals(scannedMac)) {
                        mScanAdapter.removeDevice(result);
                        mScanAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The completion text is overwritten just below when the final result list is
                // empty.
                mTvScanning.setText("蓝牙设备扫描完成...");
                mBtnScan.setText("重新扫描");
                if (scanResultList.size() == 0) {
                    mTvScanning.setText("暂无设备...");
                }
                // Makes the button usable again so the user can start a new scan.
                mBtnScan.setClickable(true);
            }
        });
    }

    /**
     * 设置扫描规则
     */
    private void setScanRule() {

        // 只扫描指定广播名的设备，可选
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "RM")   // 只扫描指定广播名的设备，可选
                .setScanTimeOut(15000L)              // 扫描超时时间，可选
                .build();
        // The rule is stored on the BleManager singleton and applies to the next scan() call. It
        // limits results to the "RM" name filter and a 15000 ms (15 s) timeout.
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 检查gps是否开启
     */
    private boolean checkGPSIsOpen() {
        // A null LocationManager counts as GPS being off.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {

        // The disabled-Bluetooth case only shows a toast; the location permission check below runs
        // either way.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            Toast.makeText(context, "请打开蓝牙", Toast.LENGTH_SHORT).show();
        }

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // An already granted permission is handled at once, so with location allowed a
                // button press goes straight to the GPS check and scan without any system prompt.
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        // Only the denied permissions are requested. The answer returns through
        // onRequestPermissionsResult() with REQUEST_CODE_PERMISSION_LOCATION.
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * 对所需要的权限进行判断
     */
    @SuppressLint("NewApi")
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On API 23 and above the GPS provider must also be on before scanning. Below API
                // 23 the scan starts without checking GPS.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("当前设备连接需要定位权限")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining the dialog closes the whole activity
                                            // rather than just skipping the scan.
                                            finish();
                                        }
                                    })

                            .setPositiveButton("前往设置",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // The settings screen reports back to
                                            // onActivityResult() under REQUEST_CODE_OPEN_GPS.
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                } else {
                    //设置扫描规则
                    setScanRule();
                    //开始扫描
                    startScan();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_GPS:
                // GPS is checked again instead of trusting the result code. If GPS is still off,
                // nothing starts until the user presses the search button again.
                if (checkGPSIsOpen()) {
                    //设置扫描规则
                    setScanRule();
                    //开始扫描
                    startScan();
                }
                break;
            case REQUEST_BLUE_ENABLE:   //判断是否已经打开 蓝牙设备
                // The permission check runs whether or not the user agreed to enable Bluetooth. If
                // it is still off, checkPermissions() only shows its toast.
                checkPermissions();

                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                // Each granted entry is passed to onPermissionGranted(). Denied entries are
                // ignored with no message, so the screen stays idle.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 检测蓝牙设备是否支持
     */
    private void checkBlueEnable() {

        boolean supportBle = BleManager.getInstance().isSupportBle();

        if (supportBle) {
            boolean blueEnable = BleManager.getInstance().isBlueEnable();
            if (!blueEnable) {
                //蓝牙未开启,请求打开蓝牙
                Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The answer comes back in onActivityResult() under REQUEST_BLUE_ENABLE, which
                // continues with checkPermissions().
                startActivityForResult(enable, REQUEST_BLUE_ENABLE);
            } else {
                //权限检测
                checkPermissions();
            }

        } else {
            // When BLE is unsupported, only a toast is shown and no scan is started from here.
            ToastUtils.getInstance(context).showToast("该设备不支持蓝牙");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scan state is compared by code, and cancelScan() is only called when the manager is not
        // idle.
        int code = BleManager.getInstance().getScanSate().getCode();
        if (code != BleScanState.STATE_IDLE.getCode()) {
            BleManager.getInstance().cancelScan();

        }
        //销毁BleManager所有资源
        BleManager.getInstance().destroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is paired with MobclickAgent.onPause() in onPause().
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
