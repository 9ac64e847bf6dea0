// Stand-in for SmartRefreshLayout 1.x: a FrameLayout whose content can be pulled down from the top to start a refresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    /**
     * Pull distance in pixels (content offset) that starts a refresh on release.
     */
    private final float triggerOffset;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
            View content = getContent();
            if (content != null) {
                content.animate().translationY(0);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerOffset = 60 * getResources().getDisplayMetrics().density;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(finish, delayed);
        return this;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > touchSlop
                        && (content == null || !content.canScrollVertically(-1))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && content != null) {
                    dragging = true;
                    // The offset is half the finger's travel, capped at one and a half times
                    // triggerOffset, so a release starts a refresh only after a pull of at least
                    // twice triggerOffset.
                    content.setTranslationY(Math.max(0, Math.min(ev.getY() - downY, triggerOffset * 3)) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && content != null) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationY() >= triggerOffset) {
                        refreshing = true;
                        // No header view is drawn here: the content is only held down by
                        // triggerOffset while refreshing, whereas the library shows a refresh
                        // header in that gap.
                        content.setTranslationY(triggerOffset);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        content.animate().translationY(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
