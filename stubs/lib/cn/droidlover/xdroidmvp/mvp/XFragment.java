/*
 * Stand-in for XDroidMvp's XFragment: a support Fragment that inflates its layout once, binds the
 * ButterKnife views and calls initData when its activity is created, plus a plain loading dialog.
 */
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.droidlover.xdroidmvp.kit.KnifeKit;

public abstract class XFragment extends Fragment {

    protected Activity context;
    private View rootView;
    private ProgressDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Like XDroidMvp, the view is kept when the fragment's view is destroyed and shown again,
        // until the fragment itself is destroyed (its child fragments go with it).
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            KnifeKit.bind(this, rootView);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract Object newP();

    public void showLoading() {
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        rootView = null;
        super.onDestroy();
    }
}
