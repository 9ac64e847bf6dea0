/*
 * The range and section count are read once in the constructor and stay fixed; the colours can
 * change later. Progress is an int in mMin..mMax, and onDraw turns it into the thumb position.
 * trackTo maps a touch x to the nearest section and reports onProgressChanged only when the value
 * moves. On up or cancel, the listener also gets getProgressOnActionUp and getProgressOnFinally.
 * setProgress clamps the value and reports it with fromUser false.
 */
package com.valdemex.android.ui.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdemex.android.R;

/**
 * Horizontal seek bar drawn as a track, a second track from the start to the thumb, and a round
 * thumb. Its range (ssb_min..ssb_max) is split into ssb_section_count equal steps; a drag snaps
 * to the nearest step. Progress changes are reported to an OnProgressChangedListener.
 */
public class SignSeekBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes come from the density: a 4dp track and a 10dp thumb radius.
     */
    private final float mTrackSize;
    private final float mThumbRadius;
    private final int mMin;
    private final int mMax;
    private final int mSectionCount;
    private int mTrackColor;
    private int mSecondTrackColor;
    private int mThumbColor;
    private int mProgress;
    private OnProgressChangedListener mListener;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackSize = 4 * density;
        mThumbRadius = 10 * density;
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignSeekBar);
        mMin = a.getInt(R.styleable.SignSeekBar_ssb_min, 0);
        // mMax is forced above mMin so the range is never zero and the divisions in onDraw and
        // trackTo stay defined. For example, min 10 and max 5 give max 11.
        mMax = Math.max(mMin + 1, a.getInt(R.styleable.SignSeekBar_ssb_max, 100));
        // The default is one section per unit, so every integer can be reached. A count of 0 or
        // less becomes 1, which leaves only min and max.
        mSectionCount = Math.max(1, a.getInt(R.styleable.SignSeekBar_ssb_section_count, mMax - mMin));
        mTrackColor = a.getColor(R.styleable.SignSeekBar_ssb_track_color, Color.LTGRAY);
        mSecondTrackColor = a.getColor(R.styleable.SignSeekBar_ssb_second_track_color, accent);
        mThumbColor = a.getColor(R.styleable.SignSeekBar_ssb_thumb_color, accent);
        a.recycle();
        // Progress starts at the minimum rather than zero, so it is in range even when ssb_min is
        // positive.
        mProgress = mMin;
    }

    public void setProgress(int progress) {
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
        if (mListener != null) {
            // setProgress reports even when the value did not change, and it fires both callbacks;
            // a drag fires only onProgressChanged until release.
            mListener.onProgressChanged(this, mProgress, mProgress, false);
            mListener.getProgressOnFinally(this, mProgress, mProgress, false);
        }
    }

    public void setTrackColor(int color) {
        mTrackColor = color;
        invalidate();
    }

    public void setSecondTrackColor(int color) {
        mSecondTrackColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        mThumbColor = color;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the thumb diameter plus padding. resolveSize caps it to an AT_MOST spec
        // and gives way to an EXACTLY one.
        int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        // The track is inset by the thumb radius at both ends, so the thumb never draws into the
        // padding.
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Thumb x is linear in progress. For example, a track of 20..220, a range of 0..100 and
        // progress 25 give 70.
        float thumbX = left + (right - left) * (mProgress - mMin) / (mMax - mMin);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mTrackSize);
        mPaint.setColor(mTrackColor);
        canvas.drawLine(left, cy, right, cy, mPaint);
        mPaint.setColor(mSecondTrackColor);
        canvas.drawLine(left, cy, thumbX, cy, mPaint);
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(thumbX, cy, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as a scrolling container from taking over the drag once it
                // starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTo(event.getX());
                // The release point's x is applied before the final callbacks, so they see the
                // progress at release.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.getProgressOnActionUp(this, mProgress, mProgress);
                    mListener.getProgressOnFinally(this, mProgress, mProgress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x) {
        float width = trackRight() - trackLeft();
        // The fraction is clamped to 0..1, so a finger past either end pins to min or max. A
        // zero-width track maps every touch to min.
        float fraction = width > 0 ? Math.max(0f, Math.min(1f, (x - trackLeft()) / width)) : 0f;
        int section = Math.round(fraction * mSectionCount);
        // Snaps to a section and converts it back to a value. With 0..100 and 4 sections, fraction
        // 0.4 gives section 2 (1.6 rounded) and progress 50.
        int progress = Math.round(mMin + (float) (mMax - mMin) * section / mSectionCount);
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, mProgress, mProgress, true);
            }
        }
    }

    public interface OnProgressChangedListener {

        /**
         * Every call in this class passes the same value as both progress and progressFloat.
         */
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
