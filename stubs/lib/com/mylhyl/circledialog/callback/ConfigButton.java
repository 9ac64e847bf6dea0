// Stand-in for CircleDialog 3.x ConfigButton: lets the caller adjust a button's parameters.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

public interface ConfigButton {
    void onConfig(ButtonParams params);
}
