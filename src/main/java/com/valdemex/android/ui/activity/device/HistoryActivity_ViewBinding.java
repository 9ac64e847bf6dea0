/*
 * Looks up HistoryActivity's radio group, its week and month radio buttons and its custom view
 * pager inside a source view, and assigns them to the target's fields. It also makes the close
 * image call target.close() through a debouncing click listener. The constructor does all the
 * binding, and unbind() undoes it: it clears the fields, detaches the click listener and drops the
 * target.
 */
package com.valdemex.android.ui.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomViewPager;

public class HistoryActivity_ViewBinding<T extends HistoryActivity> implements Unbinder {
    protected T target;

    /**
     * Keeps the close view so that unbind() can remove the listener that the constructor attached
     * to it.
     */
    private View view2131755280;

    @UiThread
    public HistoryActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.history_radioGroup, "field 'mRadioGroup'", RadioGroup.class);
        target.mRbWeek = Utils.findRequiredViewAsType(source, R.id.history_rb_week, "field 'mRbWeek'", RadioButton.class);
        target.mRbMonth = Utils.findRequiredViewAsType(source, R.id.history_rb_month, "field 'mRbMonth'", RadioButton.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.history_viewPager, "field 'mViewPager'", CustomViewPager.class);
        View view;
        // Utils.findRequiredView throws when the layout has no view with this id. The description
        // string names the method that depends on the view, so that failure message is readable.
        view = Utils.findRequiredView(source, R.id.history_iv_close, "method 'close'");
        view2131755280 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end of unbind(), so a second unbind() call stops here with
        // an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRadioGroup = null;
        target.mRbWeek = null;
        target.mRbMonth = null;
        target.mViewPager = null;

        view2131755280.setOnClickListener(null);
        view2131755280 = null;

        this.target = null;
    }
}
