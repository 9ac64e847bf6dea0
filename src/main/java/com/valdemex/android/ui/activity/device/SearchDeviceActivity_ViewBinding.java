/*
 * Binds SearchDeviceActivity's title, status text, scan button and its two CustomListViews from a
 * source view. It wires the scan button to searchDevice() and the return image to close() through
 * debouncing click listeners. unbind() clears every field and listener set here and drops the
 * target, so a second call throws.
 */
package com.valdemex.android.ui.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomListView;

public class SearchDeviceActivity_ViewBinding<T extends SearchDeviceActivity> implements Unbinder {
    protected T target;

    /**
     * The two click-target views are kept so unbind() can detach their listeners.
     */
    private View view2131755324;
    private View view2131755477;

    @UiThread
    public SearchDeviceActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvScanning = Utils.findRequiredViewAsType(source, R.id.search_device_tv_scanning, "field 'mTvScanning'", TextView.class);
        View view;
        // One lookup serves both the mBtnScan field and the searchDevice() click. castView then
        // checks the same view against the Button type.
        view = Utils.findRequiredView(source, R.id.search_device_btn_search, "field 'mBtnScan' and method 'searchDevice'");
        target.mBtnScan = Utils.castView(view, R.id.search_device_btn_search, "field 'mBtnScan'", Button.class);
        view2131755324 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchDevice();
            }
        });
        target.mScanListView = Utils.findRequiredViewAsType(source, R.id.search_device_scan_listView, "field 'mScanListView'", CustomListView.class);
        target.mBindListView = Utils.findRequiredViewAsType(source, R.id.search_device_bind_listView, "field 'mBindListView'", CustomListView.class);
        // The return image is only used for its click and never stored on the target.
        view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'close'");
        view2131755477 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end of unbind(), so calling unbind() twice fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvTitle = null;
        target.mTvScanning = null;
        target.mBtnScan = null;
        target.mScanListView = null;
        target.mBindListView = null;

        // The listeners are removed before the references are dropped, so the views no longer call
        // the activity.
        view2131755324.setOnClickListener(null);
        view2131755324 = null;
        view2131755477.setOnClickListener(null);
        view2131755477 = null;

        this.target = null;
    }
}
