package com.valdemex.android.ui.activity.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a horizontal list: a gap before every item and after the last one.
 */
public class BgDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public BgDecoration(int spacePx) {
        mSpace = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = mSpace;
        }
    }
}
