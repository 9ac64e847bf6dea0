// Stand-in for PictureSelector 2.x PictureMimeType: the gallery choose mode for pictures.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
