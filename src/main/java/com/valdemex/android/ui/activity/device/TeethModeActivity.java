/*
 * Plays a tooth-brushing guide with a countdown. The incoming intent gives a total time in seconds
 * and a start flag. Each intent goes through startAnimOrClose(), from both initData() and
 * onNewIntent(). It finishes the activity when there is no time or the flag is false; otherwise it
 * builds a roughly one-second fade animation. Each time that animation ends, the listener calls
 * dealTime(), which counts down one second and moves through six tooth and point images, one step
 * every time/6 ticks, and then restarts the animation. releaseAnim() ends the loop, and a static
 * flag records whether the activity currently exists.
 */
package com.valdemex.android.ui.activity.device;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.valdemex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷牙引导动画
 */
public class TeethModeActivity extends XActivity {


    /**
     * The value is read in seconds and counted down by one for each animation cycle of about one
     * second.
     */
    public static final String EXTRA_BRUSH_TIME = "EXTRA_BRUSH_TIME";     //刷牙时间,单位秒
    public static final String EXTRA_START_OR_CLOSE = "EXTRA_START_OR_CLOSE";       //是否是开启动画
    @BindView(R.id.iv_bg)
    ImageView iv_bg;        //背景

    @BindView(R.id.iv_first)
    ImageView iv_first;   //刷牙动画图片


    @BindView(R.id.iv_point)
    ImageView iv_point;   //刷牙动画图片下标点

    @BindView(R.id.iv_second)
    ImageView iv_second;

    @BindView(R.id.top_bar_iv_return)
    ImageView top_bar_iv_return;

    @BindView(R.id.tv_time)
    TextView tv_time;



    /**
     * The two lists are parallel: index i in teethImgs goes with index i in circleImgs.
     */
    private List<Integer> teethImgs;        //牙齿刷牙动画图片数据
    private List<Integer> circleImgs;       //点的数据

    private AnimatorSet set;

    /**
     * Holds a drawable resource id, not an index; dealTime() recovers the index with indexOf().
     */
    private int currentImg; //当前刷牙过程中播放的下标图片

    private int time;  //总时间，
    /**
     * This is the number of one-second ticks spent on each of the six images.
     */
    private int duration; //动画切换时间
    private int animHoldingTime;//动画维持时间

    private boolean isOpen;//是否开始动画


    /**
     * Set to true in initData() and back to false in onDestroy(), so other code can see whether
     * this screen exists.
     */
    public static boolean IS_TeethModeActivity_CREATE = false;  //TeethModeActivity 是否存在

    @Override
    public int getLayoutId() {
        return R.layout.activity_teeth_model;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The flag is set before anything that could call finish(), so it is true even if the
        // intent closes the screen at once.
        TeethModeActivity.IS_TeethModeActivity_CREATE = true;
        initImgs();
        top_bar_iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The background depends on a static flag in DeviceHomeActivity that is read once at
        // creation.
        if (DeviceHomeActivity.isGuGong) {
            iv_bg.setBackgroundResource(R.drawable.ic_teeth_model_bg_gugong);
        } else {
            iv_bg.setBackgroundResource(R.drawable.ic_teeth_model_bg);

        }
        if (getIntent() != null) {
            startAnimOrClose(getIntent());
        }

    }

    private void initImgs() {
        teethImgs = new ArrayList<>();
        circleImgs = new ArrayList<>();

        teethImgs.add(R.drawable.ic_teeth_top_left);
        teethImgs.add(R.drawable.ic_teeth_top);
        teethImgs.add(R.drawable.ic_teeth_top_right);
        teethImgs.add(R.drawable.ic_teeth_bottom_left);
        teethImgs.add(R.drawable.ic_teeth_bottom);
        teethImgs.add(R.drawable.ic_teeth_bottom_right);

        circleImgs.add(R.drawable.ic_circle_top_left);
        circleImgs.add(R.drawable.ic_circle_top);
        circleImgs.add(R.drawable.ic_circle_top_right);
        circleImgs.add(R.drawable.ic_circle_bottom_left);
        circleImgs.add(R.drawable.ic_circle_bottom);
        circleImgs.add(R.drawable.ic_circle_bottom_right);
    }


    /**
     * 数据传入 开始动画显示图片
     */
    private void startAnimOrClose(Intent intent) {
        // A missing time extra gives -1, and a missing start extra gives false; either one closes
        // the screen below.
        time = intent.getIntExtra(EXTRA_BRUSH_TIME, -1);
        isOpen = intent.getBooleanExtra(EXTRA_START_OR_CLOSE, false);
        animHoldingTime = 0;


        // Any running set is released before the new intent is handled, so a second intent never
        // leaves two loops driving the countdown.
        releaseAnim();

        if (time == -1 || !isOpen) {
            finish();
            return;
        }


        setTimeText();

        // Every intent restarts from the first tooth and point images.
        currentImg = teethImgs.get(0);
        iv_first.setBackgroundResource(currentImg);
        iv_point.setBackgroundResource(circleImgs.get(0));

        // Integer division: for example 120 s gives 20 ticks per image, and 5 s gives 0, which
        // advances the image on every tick.
        duration = time / 6;


        set = new AnimatorSet();
        // The fade-in runs from 0 to 500 ms and the fade-out from 500 to 1000 ms, so one cycle of
        // the set lasts about one second.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv_first, "alpha", 0f, 1f);
        animator1.setDuration(500);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv_first, "alpha", 1f, 0f);
        animator2.setDuration(500);
        animator2.setStartDelay(500);

        set.playTogether(animator1, animator2);
        set.addListener(animatorListener);
        set.start();


    }

    private void setTimeText() {
        // For example 125 s gives m = 2 and s = 5, shown as "02:05". Minutes above 99 keep all
        // their digits.
        int m = time / 60;
        int s = time % 60;

        String mStr = String.valueOf(m);
        String sStr = String.valueOf(s);

        if (mStr.length() < 2) {
            mStr = "0" + mStr;
        }

        if (sStr.length() < 2) {
            sStr = "0" + sStr;
        }

        tv_time.setText(mStr + ":" + sStr);
    }

    /**
     * 动画结束监听
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (isOpen) {
                dealTime();
            }
            // The set restarts itself after each end, which produces the 1-second tick loop;
            // releasing it stops it.
            if (set != null) {
                set.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    /**
     * 处理时间
     */
    private void dealTime() {
        // With 120 s, ticks 20, 40, 60, 80 and 100 each move to the next image, so the sixth image
        // is shown by tick 100. The tick after time reaches 0 makes it negative, and that releases
        // the animation.
        time--;
        animHoldingTime++;
        if (time < 0) {
            time = 0;
            releaseAnim();
        } else {
            setTimeText();
            Log.e("ooo", "time:" + time + "  animHoldingTime:" + animHoldingTime + " duration:" + duration);

            //处理动画图片的播放数据
            if (animHoldingTime >= duration) {
                animHoldingTime = 0;
                int i = teethImgs.indexOf(currentImg);
                // The last image stays on screen; the index never goes past the sixth entry.
                if (i < teethImgs.size() - 1) {
                    currentImg = teethImgs.get(i + 1);
                    iv_first.setBackgroundResource(currentImg);
                    iv_point.setBackgroundResource(circleImgs.get(i + 1));
                }

            }

        }

    }

    /**
     * 释放动画
     */
    private void releaseAnim() {
        if (set != null) {
            // The listener is removed before cancel(). AnimatorSet.cancel() also fires
            // onAnimationEnd, which would otherwise call dealTime() and restart the set.
            set.removeListener(animatorListener);
            set.cancel();
            set = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TeethModeActivity.IS_TeethModeActivity_CREATE = false;
        releaseAnim();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startAnimOrClose(intent);

    }
}
