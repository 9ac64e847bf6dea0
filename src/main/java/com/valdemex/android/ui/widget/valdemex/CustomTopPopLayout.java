/*
 * Shows a panel inflated from a top popup layout as the last child of the window's decor view, so
 * it draws over the rest of the window, including the status bar. Each constructor casts its
 * context to Activity to reach that window, so a context that is not an Activity throws
 * ClassCastException. onLayout pins the panel to the top edge, and show and hide add and remove it
 * with slide animations.
 */
package com.valdemex.android.ui.widget.valdemex;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.valdemex.android.R;

/**
 * 自定义顶部弹出的弹框
 * 在只想处理整个应用的弹出的时候,这个方法比较好,因为会添加decorView中的position设置为子View的最后一个
 * 会遮盖住状态栏
 */

public class CustomTopPopLayout extends LinearLayout {


    private View mInflate;
    private Activity mContext;

    public View getInflate() {
        return mInflate;
    }

    public CustomTopPopLayout(Context context) {
        this(context, null);

    }

    public CustomTopPopLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CustomTopPopLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = (Activity) context;
        initView();

    }


    private void initView() {
        mInflate = inflate(getContext(), R.layout.valdemex_popwindow_top, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = mInflate.getMeasuredHeight();//获取指定view的高度
        // The top is forced to 0 and the bottom to the inflated root's measured height, which is
        // this view's own height. The panel therefore lays out from the window's top edge whatever
        // position the decor view assigns.
        super.onLayout(changed, l, 0, r, height);
    }


    /**
     * 隐藏
     */

    public void hide() {
        ViewGroup decorView = (ViewGroup) mContext.getWindow().getDecorView();
        createOutAnim();
        decorView.removeView(this);
    }

    /**
     * 动画出去
     */
    private void createOutAnim() {
        Animation slide_out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        startAnimation(slide_out);
    }

    /**
     * 显示，添加到decorView中
     */
    public void show() {
        ViewGroup decorView = (ViewGroup) mContext.getWindow().getDecorView();
        // The in animation is attached before the view is added, so it is already set when the
        // view first draws.
        createInAnim();
        decorView.addView(this);

    }

    /**
     * 动画进来
     */
    private void createInAnim() {
        Animation slide_in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        setAnimation(slide_in);
    }
}
