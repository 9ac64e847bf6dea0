// Stand-in for Android-PickerView 4.x BasePickerView: a plain dialog with a title, the pickers and confirm/cancel buttons.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class BasePickerView {

    protected final Context context;
    private String title;

    BasePickerView(Context context) {
        this.context = context;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addPickers(row);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onSubmit(v);
                    }
                });
            }
        });
        dialog.show();
    }

    abstract void addPickers(LinearLayout row);

    abstract void onSubmit(View v);

    static NumberPicker addPicker(LinearLayout row, final Runnable onChange) {
        NumberPicker picker = new NumberPicker(row.getContext()) {
            @Override
            public void setValue(int value) {
                int old = getValue();
                super.setValue(value);
                if (onChange != null && getValue() != old) {
                    onChange.run();
                }
            }
        };
        if (onChange != null) {
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    onChange.run();
                }
            });
        }
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Sets the range and keeps the value inside it; the minimum is widened first so min never exceeds max.
     */
    static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }
}
