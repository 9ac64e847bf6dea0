package com.valdemex.android.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class XMediaSelectorUtils {

    /**
     * Opens the picture picker (pictures only, compressed), preselecting selected. The result comes
     * to onActivityResult under requestCode and is read with PictureSelector.obtainMultipleResult.
     */
    public static void showSelectorOnlyPic(Activity activity, List<LocalMedia> selected, int maxSelectNum,
                                           int requestCode, int minSelectNum) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)
                .minSelectNum(minSelectNum)
                .compress(true)
                .selectionMedia(selected)
                .forResult(requestCode);
    }
}
