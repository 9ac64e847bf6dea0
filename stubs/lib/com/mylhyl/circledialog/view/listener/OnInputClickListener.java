// Stand-in for CircleDialog 3.x OnInputClickListener: receives the typed text when the input dialog is confirmed.
package com.mylhyl.circledialog.view.listener;

import android.view.View;

public interface OnInputClickListener {
    void onClick(String text, View v);
}
