/*
 * Shows a bottom-styled dialog with photo, camera and cancel text views and forwards each tap to
 * an optional callback. onCreate inflates the layout, looks up the three views, then wires their
 * click handlers. Each handler reads its callback field at tap time, so the setters may be called
 * before or after the dialog is shown. The dialog does not dismiss itself on any of these taps.
 */
package com.valdemex.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdemex.android.R;

/**
 * 自定义的Dialog，头像弹出显示底部
 */

public class CustomBottomDialog extends Dialog {


    private TextView mCancel;
    private TextView mCamera;
    private TextView mPhoto;

    public CustomBottomDialog(Context context) {
        super(context, R.style.Bottom_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_layout);
        setCanceledOnTouchOutside(true);
        // initView must run before initEvent, because initEvent attaches handlers to the views
        // that initView looks up.
        initView();
        initEvent();
    }


    /**
     * Each callback stays null until its setter is called, and a tap with no callback set does
     * nothing.
     */
    private OnPhotoOnClickListener mOnPhotoOnClickListener = null;
    private OnCameraOnClickListener mOnCameraOnClickListener = null;
    private OnCancelOnClickListener mOnCancelOnClickListener = null;

    private void initEvent() {
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoOnClickListener != null) {
                    mOnPhotoOnClickListener.onPhotoClick();
                }
            }
        });
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCameraOnClickListener != null) {
                    mOnCameraOnClickListener.onCameraClick();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelOnClickListener != null) {
                    mOnCancelOnClickListener.onCancelClick();
                }
            }
        });
    }

    private void initView() {
        mPhoto = (TextView) findViewById(R.id.dialog_avatar_tv_photo);
        mCamera = (TextView) findViewById(R.id.dialog_avatar_tv_camera);
        mCancel = (TextView) findViewById(R.id.dialog_avatar_tv_cancel);
    }


    public void setOnPhotoOnClickListener(OnPhotoOnClickListener listener) {
        mOnPhotoOnClickListener = listener;
    }

    public void setOnCameraOnClickListener(OnCameraOnClickListener listener) {
        mOnCameraOnClickListener = listener;
    }

    /**
     * Passing null turns the cancel tap into a no-op, while tapping outside the dialog still
     * cancels it because of the setting in onCreate.
     */
    public void setCancelOnClickListener(OnCancelOnClickListener listener) {
        mOnCancelOnClickListener = listener;
    }

    public interface OnPhotoOnClickListener {
        void onPhotoClick();
    }

    public interface OnCameraOnClickListener {
        void onCameraClick();
    }

    public interface OnCancelOnClickListener {
        void onCancelClick();
    }

}
