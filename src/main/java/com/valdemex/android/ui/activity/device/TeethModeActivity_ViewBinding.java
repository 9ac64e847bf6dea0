/*
 * Looks up TeethModeActivity's background, two tooth images, point image, return image and time
 * text inside a source view, and assigns them to the target's fields. Click handling is left to
 * the activity itself. unbind() clears the same fields and drops the target, so a second call
 * throws.
 */
package com.valdemex.android.ui.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class TeethModeActivity_ViewBinding<T extends TeethModeActivity> implements Unbinder {
    protected T target;

    @UiThread
    public TeethModeActivity_ViewBinding(T target, View source) {
        // Every lookup below throws when the layout lacks that id or the view has a different
        // type.
        this.target = target;

        target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
        target.iv_second = Utils.findRequiredViewAsType(source, R.id.iv_second, "field 'iv_second'", ImageView.class);
        target.iv_first = Utils.findRequiredViewAsType(source, R.id.iv_first, "field 'iv_first'", ImageView.class);
        target.iv_point = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'iv_point'", ImageView.class);
        target.top_bar_iv_return = Utils.findRequiredViewAsType(source, R.id.top_bar_iv_return, "field 'top_bar_iv_return'", ImageView.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end of unbind(), which makes a repeated unbind() call fail
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.iv_bg = null;
        target.iv_second = null;
        target.iv_first = null;
        target.iv_point = null;
        target.top_bar_iv_return = null;
        target.tv_time = null;

        this.target = null;
    }
}
