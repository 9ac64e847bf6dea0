/*
 * setProgress clamps the score and runs a 0-to-1 animator. Each update moves mLevel from its
 * starting value toward the target, advances the wave phase and invalidates. onDraw then turns
 * mLevel and mPhase into the picture. A new setProgress cancels the running animation, and so does
 * detaching from the window. Layers are drawn in order: a faint full disc, the clipped wave fill,
 * an outer ring, then the rounded score text.
 */
package com.valdemex.android.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valdemex.android.R;

/**
 * Round score gauge: a circle filled with a wave up to the score (0-100) and the score in the middle.
 * setProgress animates the level from the shown score to the new one.
 */
public class CustomWaveView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Path mCircle = new Path();
    private int mWaveColor;
    /**
     * Shown score as a float in 0..100. It starts at 0, so the first setProgress animates up from
     * empty.
     */
    private float mLevel;
    /**
     * Wave shift in radians. It runs from 0 to 4π during one animation, so the wave travels two
     * full cycles, and it stays where it stopped.
     */
    private float mPhase;
    private ValueAnimator mAnimator;

    public CustomWaveView(Context context) {
        this(context, null);
    }

    public CustomWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWaveColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    /**
     * @param colorResId 颜色资源id
     */
    public void setWaveColor(int colorResId) {
        mWaveColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    /**
     * @param progress 分数 0-100
     * @param duration 动画时长（毫秒）
     */
    public void setProgress(int progress, int duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starting from the current level rather than the last target keeps the motion continuous
        // when a call interrupts a running animation.
        final float from = mLevel;
        final float to = Math.max(0, Math.min(100, progress));
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                mLevel = from + (to - from) * f;
                mPhase = (float) (f * 4 * Math.PI);
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float stroke = r * 0.04f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mWaveColor);
        // Alpha is set after setColor because setColor replaces the alpha too; 0x26 gives a faint
        // background disc.
        mPaint.setAlpha(0x26);
        canvas.drawCircle(cx, cy, r, mPaint);

        float inner = r - stroke * 2;
        // Top of the fill inside the inner circle: level 0 puts it at the bottom (cy + inner) and
        // 100 at the top (cy - inner). For example, inner 100 and level 25 give cy + 50.
        float top = cy + inner - 2 * inner * mLevel / 100f;
        // At exactly 0 or 100 the amplitude is zero, so an empty or full gauge shows no wavy edge.
        float amplitude = mLevel > 0 && mLevel < 100 ? inner * 0.06f : 0;
        mPath.reset();
        mPath.moveTo(cx - inner, top);
        // Samples the sine in steps of inner/20 across the diameter, so one sine period spans the
        // width, shifted by mPhase.
        for (float x = -inner; x <= inner; x += inner / 20f) {
            mPath.lineTo(cx + x, top + amplitude * (float) Math.sin(x / inner * Math.PI * 2 + mPhase));
        }
        mPath.lineTo(cx + inner, cy + inner);
        mPath.lineTo(cx - inner, cy + inner);
        mPath.close();
        canvas.save();
        mCircle.reset();
        mCircle.addCircle(cx, cy, inner, Path.Direction.CW);
        // Clipping to the inner circle trims the straight-sided fill shape to the round gauge.
        canvas.clipPath(mCircle);
        mPaint.setAlpha(0xFF);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, r - stroke / 2, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // From level 50 up the fill covers the centre, so the text turns white to stay readable on
        // the wave colour.
        mPaint.setColor(mLevel >= 50 ? Color.WHITE : mWaveColor);
        mPaint.setTextSize(r * 0.45f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyphs vertically on cy.
        canvas.drawText(Math.round(mLevel) + "分", cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
