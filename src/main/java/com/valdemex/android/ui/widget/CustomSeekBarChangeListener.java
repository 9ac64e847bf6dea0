/*
 * Snaps a SeekBar to evenly spaced stops on a 0 to 100 scale, with 3 or 5 stops, when the user
 * lifts their finger; the other two callbacks do nothing.
 */
package com.valdemex.android.ui.widget;

import android.widget.SeekBar;

/**
 * 3，5档滑动效果
 */

public class CustomSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

    private int mScaleCount;

    protected CustomSeekBarChangeListener(int scaleCount) {
        mScaleCount = scaleCount;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int progress = seekBar.getProgress();

        // Any count other than 3 or 5 leaves the progress where it was.
        if (mScaleCount == 3){
            if (progress < 25){
                seekBar.setProgress(0);
            }else if (progress >= 25 && progress < 75){
                seekBar.setProgress(50);
            }else {
                seekBar.setProgress(100);
            }
        }else if (mScaleCount == 5){
            // Cut points sit halfway between the stops 0, 25, 50, 75 and 100, so a release at 40
            // becomes 50 and one at 12 becomes 0.
            if (progress < 13){
                seekBar.setProgress(0);
            }else if (progress >= 13 && progress < 38){
                seekBar.setProgress(25);
            }else if (progress >= 38 && progress < 63){
                seekBar.setProgress(50);
            }else if (progress >= 63 && progress < 88){
                seekBar.setProgress(75);
            }else {
                seekBar.setProgress(100);
            }
        }
    }
}
