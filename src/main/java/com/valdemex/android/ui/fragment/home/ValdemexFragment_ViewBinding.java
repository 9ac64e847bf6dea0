/*
 * Connects ValdemexFragment's list and empty-view fields to views found by id in the inflated
 * layout, and unbind nulls them again. Lookup goes through required-view helpers, so a missing id
 * fails at bind time, not at first use.
 */
package com.valdemex.android.ui.fragment.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class ValdemexFragment_ViewBinding<T extends ValdemexFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ValdemexFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.valdemex_listView, "field 'mListView'", ListView.class);
        target.mEmpty = Utils.findRequiredView(source, R.id.valdemex_list_empty, "field 'mEmpty'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call reaches this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mEmpty = null;

        this.target = null;
    }
}
