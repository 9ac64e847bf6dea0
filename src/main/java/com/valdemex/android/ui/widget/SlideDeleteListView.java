/*
 * dispatchTouchEvent records the down point and finds the row under it, and it closes an open row
 * when a different row is touched. A horizontal move past the touch slop marks the gesture as a
 * slide, detected either in onInterceptTouchEvent or in onTouchEvent. While sliding, the row
 * scrolls by the finger's offset, clamped to the delete width. On up or cancel it snaps open or
 * shut at the half-way point. mOpenItem records the open row between gestures.
 */
package com.valdemex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a delete button. A row is a ViewGroup whose last child is
 * that button, laid out just beyond the row's right edge; sliding scrolls the row by the button's
 * width. One row is open at a time; a touch on another row closes it.
 */
public class SlideDeleteListView extends ListView {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private ViewGroup mTouchItem;
    private ViewGroup mOpenItem;
    private boolean mSliding;

    public SlideDeleteListView(Context context) {
        this(context, null);
    }

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 关闭已滑开的条目
     */
    public void resetItemView() {
        if (mOpenItem != null) {
            mOpenItem.scrollTo(0, 0);
            mOpenItem = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSliding = false;
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index. When no row is hit, the index is out of range,
            // getChildAt returns null and mTouchItem becomes null.
            View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchItem = row instanceof ViewGroup ? (ViewGroup) row : null;
            if (mOpenItem != null && mOpenItem != mTouchItem) {
                resetItemView();
                // Returning false for the down event drops the whole gesture, so the touch that
                // closes a row neither clicks nor scrolls the list.
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSlide(ev)) {
            mSliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A slide found here comes after the list has already taken the gesture. The list
                // is first sent a cancel so it drops any pressed or scroll state before the row
                // moves.
                if (!mSliding && isSlide(ev)) {
                    mSliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSliding) {
                    int width = deleteWidth(mTouchItem);
                    // Dragging an already open row starts from its open offset. For example, with
                    // width 200, open, and the finger moved 50 to the right: x = 200 - 50 = 150.
                    int start = mTouchItem == mOpenItem ? width : 0;
                    int x = (int) (start + mDownX - ev.getX());
                    mTouchItem.scrollTo(Math.max(0, Math.min(width, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    int width = deleteWidth(mTouchItem);
                    // The row snaps at half the width: with width 200, a scroll of 101 opens it
                    // and a scroll of 100 closes it.
                    if (mTouchItem.getScrollX() > width / 2) {
                        mTouchItem.scrollTo(width, 0);
                        mOpenItem = mTouchItem;
                    } else {
                        mTouchItem.scrollTo(0, 0);
                        if (mOpenItem == mTouchItem) {
                            mOpenItem = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSlide(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A slide needs a touched row with a delete child of non-zero width, plus horizontal
        // movement beyond the slop that is larger than the vertical movement.
        return mTouchItem != null && deleteWidth(mTouchItem) > 0
                && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private static int deleteWidth(ViewGroup row) {
        // Rows with fewer than two children have no button and cannot slide. The width is the
        // laid-out width, so it is 0 before layout.
        return row.getChildCount() > 1 ? row.getChildAt(row.getChildCount() - 1).getWidth() : 0;
    }
}
