/*
 * Shows picked feedback images in a BaseQuickAdapter list. A null item, or one with neither a
 * compressed nor an original path, is drawn as the add-image placeholder with its delete button
 * hidden. A real item is loaded with Glide and shows the delete button, and taps on that button
 * reach the adapter's child-click listener.
 */
package com.valdemex.android.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.valdemex.android.R;

import java.util.List;

public class FeedBackImgAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    public FeedBackImgAdapter(int layoutResId, @Nullable List<LocalMedia> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, LocalMedia media) {
        ImageView iv_img = baseViewHolder.getView(R.id.iv_img);
        if (media != null) {
            // Only when both paths are empty is the item treated as the placeholder. One non-empty
            // path is enough to count as a real image.
            if (TextUtils.isEmpty(media.getCompressPath()) && TextUtils.isEmpty(media.getPath())) {
                iv_img.setImageResource(R.color.transparent);
                iv_img.setBackgroundResource(R.drawable.ic_add_img_bg);
                baseViewHolder.setVisible(R.id.iv_delete, false);
            }else {
                iv_img.setBackgroundResource(R.color.transparent);
                // The compressed path wins when present, otherwise the original. For example, an
                // empty compressPath with path "/a.jpg" loads "/a.jpg".
                Glide.with(iv_img.getContext()).load(TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath()).centerCrop().into(iv_img);
                baseViewHolder.setVisible(R.id.iv_delete, true);
            }
        }else {
            iv_img.setImageResource(R.color.transparent);
            iv_img.setBackgroundResource(R.drawable.ic_add_img_bg);
            baseViewHolder.setVisible(R.id.iv_delete, false);
        }
        // This is registered for every item, including placeholders, where the button is hidden.
        baseViewHolder.addOnClickListener(R.id.iv_delete);
    }
}
