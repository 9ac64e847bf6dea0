/*
 * Runs the Nordic DFU library's firmware update service; tapping its progress notification opens
 * UpgradeActivity.
 */
package com.valdemex.android.service;

import android.app.Activity;

import com.valdemex.android.ui.activity.device.UpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 固件升级服务，由 UpgradeActivity 通过 DfuServiceInitiator 启动
 */
public class DFUService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return UpgradeActivity.class;
    }
}
