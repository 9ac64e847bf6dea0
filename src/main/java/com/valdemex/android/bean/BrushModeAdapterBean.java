/*
 * Pairs a BrushModeBean with an int image resource so that a list can show each mode with its
 * picture. It has plain getters and setters with no checks, and imgResource stays 0 until it is
 * set.
 */
package com.valdemex.android.bean;

public class BrushModeAdapterBean {
    private BrushModeBean brushModeBean;
    private int imgResource;

    public BrushModeBean getBrushModeBean() {
        return brushModeBean;
    }

    public void setBrushModeBean(BrushModeBean brushModeBean) {
        this.brushModeBean = brushModeBean;
    }

    public int getImgResource() {
        return imgResource;
    }

    public void setImgResource(int imgResource) {
        this.imgResource = imgResource;
    }
}
