/*
 * Butter Knife binding: the constructor looks up the three views by id in source and assigns them
 * to the fragment's fields, failing if any is missing or of the wrong type. unbind nulls those
 * fields and the target.
 */
package com.valdemex.android.ui.fragment.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomListView;

public class GroupFragment_ViewBinding<T extends GroupFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GroupFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.group_tv_name, "field 'mTvName'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.group_tv_count, "field 'mTvCount'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.group_listView, "field 'mListView'", CustomListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvName = null;
    target.mTvCount = null;
    target.mListView = null;

    this.target = null;
  }
}
