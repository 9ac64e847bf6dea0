/*
 * Binds VoiceWarnActivity's title text by id and routes three taps to the activity's click(View)
 * with the tapped view: the record-voice row, the upload-music row and the return icon. These
 * three are kept only in private fields so unbind can remove their listeners. unbind then clears
 * the title field and target, and a second call throws.
 */
package com.valdemex.android.ui.activity.voice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

/**
 * Binds the title; the two rows and the return icon go to click(View).
 */
public class VoiceWarnActivity_ViewBinding<T extends VoiceWarnActivity> implements Unbinder {
  protected T target;

  private View viewVoiceWarnRlRecordVoice;
  private View viewVoiceWarnRlUploadMusic;
  private View viewTopBarIvReturn;

  @UiThread
  public VoiceWarnActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // These two rows are click sources only; the activity keeps no field for them.
    view = Utils.findRequiredView(source, R.id.voice_warn_rl_record_voice, "method 'click'");
    viewVoiceWarnRlRecordVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_warn_rl_upload_music, "method 'click'");
    viewVoiceWarnRlUploadMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'click'");
    viewTopBarIvReturn = view;
    // Debouncing drops a tap that comes while the previous click is still being handled, so a
    // double tap on return calls click once.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;

    viewVoiceWarnRlRecordVoice.setOnClickListener(null);
    viewVoiceWarnRlRecordVoice = null;
    viewVoiceWarnRlUploadMusic.setOnClickListener(null);
    viewVoiceWarnRlUploadMusic = null;
    viewTopBarIvReturn.setOnClickListener(null);
    viewTopBarIvReturn = null;

    this.target = null;
  }
}
