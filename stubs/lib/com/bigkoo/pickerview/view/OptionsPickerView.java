// Stand-in for Android-PickerView 4.x OptionsPickerView: one to three linked option lists.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private NumberPicker picker1, picker2, picker3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    /**
     * options2.get(i) lists the second level of item i; options3.get(i).get(j) the third level of (i, j).
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    @Override
    void addPickers(LinearLayout row) {
        Runnable link = new Runnable() {
            @Override
            public void run() {
                linkLevels();
            }
        };
        picker1 = addPicker(row, options2 != null ? link : null);
        setItems(picker1, options1);
        if (options2 != null) {
            picker2 = addPicker(row, options3 != null ? link : null);
        }
        if (options3 != null) {
            picker3 = addPicker(row, null);
        }
        linkLevels();
    }

    private void linkLevels() {
        if (picker2 == null) {
            return;
        }
        int i1 = picker1.getValue();
        setItems(picker2, i1 < options2.size() ? options2.get(i1) : null);
        if (picker3 != null) {
            List<List<T>> third = i1 < options3.size() ? options3.get(i1) : null;
            int i2 = picker2.getValue();
            setItems(picker3, third != null && i2 < third.size() ? third.get(i2) : null);
        }
    }

    private void setItems(NumberPicker picker, List<T> items) {
        if (picker == null) {
            return;
        }
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        int value = picker.getValue();
        picker.setDisplayedValues(null);
        setRange(picker, 0, texts.length - 1, value);
        picker.setDisplayedValues(texts);
    }

    @Override
    void onSubmit(View v) {
        listener.onOptionsSelect(picker1.getValue(),
                picker2 == null ? 0 : picker2.getValue(),
                picker3 == null ? 0 : picker3.getValue(), v);
    }
}
