/*
 * When the full-screen flag is on, the view takes whatever size the parent's measure specs give
 * and ignores the video's size; otherwise VideoView's own measuring applies. Setting the flag
 * requests a new layout so the change shows at once.
 */
package com.valdemex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that can fill its whole layout area instead of keeping the video's aspect ratio.
 */
public class CustomVideoView extends VideoView {

    private boolean mNeedFullScreen;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedFullScreen(boolean needFullScreen) {
        mNeedFullScreen = needFullScreen;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mNeedFullScreen) {
            // getDefaultSize with a zero default returns the spec size for EXACTLY and AT_MOST,
            // and 0 for UNSPECIFIED.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
