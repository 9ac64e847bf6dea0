// Stand-in for CircleDialog 3.x ButtonParams: a dialog button's text size.
package com.mylhyl.circledialog.params;

public class ButtonParams {

    /**
     * Text size in pixels; 0 keeps the platform default.
     */
    public int textSize;
}
