/*
 * Shows a panel inflated from a bottom popup layout by adding itself to the activity's content
 * view, and removes it again, attaching a slide animation in each direction. The Activity passed
 * in is kept so that show and hide can reach its window. getInflate gives callers the inflated
 * root in which to find child views. show and hide work as a pair, since hide removes this view
 * from the same content container that show added it to.
 */
package com.valdemex.android.ui.widget.valdemex;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.valdemex.android.R;

/**
 * 底部弹窗
 */

public class CustomBottomPopLayout extends LinearLayout {

    private static final String TAG = "CustomBottomPopLayout";

    private View mInflate;
    private Activity mContext;

    public View getInflate() {
        return mInflate;
    }

    public CustomBottomPopLayout(Activity context) {
        this(context, null);
    }

    public CustomBottomPopLayout(Activity context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBottomPopLayout(Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this as the parent attaches the layout's views to this LinearLayout, so
        // the returned root is this view itself.
        mInflate = inflate(getContext(), R.layout.valdemex_popwindow_bottom, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * 隐藏
     */
    public void hide() {
        ViewGroup group = (ViewGroup) mContext.getWindow().getDecorView();
        ViewGroup content = (ViewGroup) group.findViewById(android.R.id.content);
        // The out animation is set before removal, so the view slides out as it leaves.
        createOutAnim();
        content.removeView(this);
    }

    /**
     * 动画出去
     */
    private void createOutAnim() {
        Animation slide_out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom);
        setAnimation(slide_out);
    }

    /**
     * 显示，添加到content中
     */
    public void show() {
        ViewGroup group = (ViewGroup) mContext.getWindow().getDecorView();
        ViewGroup content = (ViewGroup) group.findViewById(android.R.id.content);
        // Adding the panel to android.R.id.content rather than to the decor view keeps it within
        // the activity's content area.
        content.addView(this);
        createInAnim();
    }

    /**
     * 动画进来
     */
    private void createInAnim() {
        Animation slide_in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        setAnimation(slide_in);
    }

}
