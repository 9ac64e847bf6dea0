/*
 * Binds VoiceRecordActivity's title, play and start texts, warn date and repetition texts, record
 * button, record time text and progress bar by id. It routes six click sources to the single
 * click(View), which gets the tapped view. Play, start and the record button are both fields and
 * click sources; the return icon and the warn date and repetition rows are click sources only.
 * unbind nulls the eight fields, removes every listener and clears target, so it can run once.
 */
package com.valdemex.android.ui.activity.voice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

/**
 * Binds the voice record screen; every clickable view goes to click(View).
 */
public class VoiceRecordActivity_ViewBinding<T extends VoiceRecordActivity> implements Unbinder {
  protected T target;

  private View viewVoiceRecordTvVoicePlay;
  private View viewVoiceRecordTvStartRecord;
  private View viewVoiceRecordBtn;
  private View viewTopBarIvReturn;
  private View viewVoiceRecordRlWarnDate;
  private View viewVoiceRecordRlRepetitions;

  @UiThread
  public VoiceRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // Found once as a plain View, with a message naming both the field and the method, then cast
    // to TextView. The start text and the record button use the same pattern.
    view = Utils.findRequiredView(source, R.id.voice_record_tv_voice_play, "field 'mTvVoicePlay' and method 'click'");
    target.mTvVoicePlay = Utils.castView(view, R.id.voice_record_tv_voice_play, "field 'mTvVoicePlay'", TextView.class);
    viewVoiceRecordTvVoicePlay = view;
    // Debouncing drops a tap that arrives while the previous click is still being handled on the
    // main thread, which keeps a quick double tap from reaching click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_record_tv_start_record, "field 'mTvStartRecord' and method 'click'");
    target.mTvStartRecord = Utils.castView(view, R.id.voice_record_tv_start_record, "field 'mTvStartRecord'", TextView.class);
    viewVoiceRecordTvStartRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The date and repetition texts only show values; their rows, bound further down, take the
    // taps.
    target.mTvWarnDate = Utils.findRequiredViewAsType(source, R.id.voice_record_tv_warn_date, "field 'mTvWarnDate'", TextView.class);
    target.mTvRepetitions = Utils.findRequiredViewAsType(source, R.id.voice_record_tv_repetitions, "field 'mTvRepetitions'", TextView.class);
    view = Utils.findRequiredView(source, R.id.voice_record_btn, "field 'mRecordBtn' and method 'click'");
    target.mRecordBtn = Utils.castView(view, R.id.voice_record_btn, "field 'mRecordBtn'", Button.class);
    viewVoiceRecordBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Record time and progress bar are display-only and get no listener.
    target.mTvRecordTime = Utils.findRequiredViewAsType(source, R.id.voice_record_tv_record_time, "field 'mTvRecordTime'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.voice_record_progressBar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'click'");
    viewTopBarIvReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The warn date row and the repetition row share click(View) with every other source, so click
    // must tell them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.voice_record_rl_warn_date, "method 'click'");
    viewVoiceRecordRlWarnDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_record_rl_repetitions, "method 'click'");
    viewVoiceRecordRlRepetitions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mTvVoicePlay = null;
    target.mTvStartRecord = null;
    target.mTvWarnDate = null;
    target.mTvRepetitions = null;
    target.mRecordBtn = null;
    target.mTvRecordTime = null;
    target.mProgressBar = null;

    // Each kept view drops its listener before its reference is cleared, so a late tap cannot call
    // into the activity after its fields are null.
    viewVoiceRecordTvVoicePlay.setOnClickListener(null);
    viewVoiceRecordTvVoicePlay = null;
    viewVoiceRecordTvStartRecord.setOnClickListener(null);
    viewVoiceRecordTvStartRecord = null;
    viewVoiceRecordBtn.setOnClickListener(null);
    viewVoiceRecordBtn = null;
    viewTopBarIvReturn.setOnClickListener(null);
    viewTopBarIvReturn = null;
    viewVoiceRecordRlWarnDate.setOnClickListener(null);
    viewVoiceRecordRlWarnDate = null;
    viewVoiceRecordRlRepetitions.setOnClickListener(null);
    viewVoiceRecordRlRepetitions = null;

    this.target = null;
  }
}
