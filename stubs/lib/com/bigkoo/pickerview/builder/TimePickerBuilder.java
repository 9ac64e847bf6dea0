// Stand-in for Android-PickerView 4.x TimePickerBuilder: builds a TimePickerView; the styling setters keep the platform look.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type;
    private Calendar date;
    private Calendar start;
    private Calendar end;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Which of year, month, day, hour, minute, second are shown; this stand-in offers the first three.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.start = startDate;
        this.end = endDate;
        return this;
    }

    public TimePickerBuilder setSubCalSize(int size) {
        return this;
    }

    public TimePickerBuilder setTitleSize(int size) {
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, date, start, end);
    }
}
