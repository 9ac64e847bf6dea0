/*
 * Binds MoveCopyActivity's title, list and empty views from the given root view, and wires the
 * return button to close() through a debouncing click listener. unbind clears those fields and the
 * listener and can run only once; a second call throws IllegalStateException.
 */
package com.valdemex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomListView;

public class MoveCopyActivity_ViewBinding<T extends MoveCopyActivity> implements Unbinder {
    protected T target;

    /**
     * Holds the return button so unbind can remove its click listener.
     */
    private View view2131755477;

    @UiThread
    public MoveCopyActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The findRequired calls throw instead of returning null when a view is missing or, for
        // the typed lookups, has the wrong type.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.move_copy_listView, "field 'mListView'", CustomListView.class);
        target.mEmpty = Utils.findRequiredView(source, R.id.move_copy_list_empty, "field 'mEmpty'");
        view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'close'");
        view2131755477 = view;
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvTitle = null;
        target.mListView = null;
        target.mEmpty = null;

        // The listener is removed before the reference is dropped, so a later tap cannot reach the
        // cleared activity.
        view2131755477.setOnClickListener(null);
        view2131755477 = null;

        this.target = null;
    }
}
