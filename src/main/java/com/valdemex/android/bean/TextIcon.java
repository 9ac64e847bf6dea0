package com.valdemex.android.bean;

/**
 * A label with a drawable resource, an item of the product type grid.
 */
public class TextIcon {

    private final String text;
    private final int icon;

    public TextIcon(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
