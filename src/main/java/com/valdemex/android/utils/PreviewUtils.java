/*
 * Opens PictureSelector's full-screen preview over a list of local media from the given activity,
 * with position as the index into that list.
 */
package com.valdemex.android.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PreviewUtils {

    /**
     * Shows the pictures full screen, starting at position.
     */
    public static void openPreviewActForUrl(Activity activity, List<LocalMedia> medias, int position) {
        PictureSelector.create(activity).externalPicturePreview(position, medias);
    }
}
