// Stand-in for Android-PickerView 4.x TimePickerView: year, month and day pickers within a date range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;
    private NumberPicker year, month, day;

    /**
     * A null date means now; a null start means 1900-01-01 and a null end 2100-12-31.
     */
    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar date, Calendar start, Calendar end) {
        super(context);
        this.listener = listener;
        this.type = type;
        this.start = start != null ? start : dayOf(1900, 0, 1);
        this.end = end != null ? end : dayOf(2100, 11, 31);
        Calendar initial = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        if (initial.before(this.start)) {
            initial.setTimeInMillis(this.start.getTimeInMillis());
        } else if (initial.after(this.end)) {
            initial.setTimeInMillis(this.end.getTimeInMillis());
        }
        this.date = initial;
    }

    private static Calendar dayOf(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d);
        return c;
    }

    @Override
    void addPickers(LinearLayout row) {
        Runnable link = new Runnable() {
            @Override
            public void run() {
                updateRanges();
            }
        };
        year = addPicker(row, link);
        month = addPicker(row, link);
        day = addPicker(row, null);
        year.setVisibility(type == null || type[0] ? View.VISIBLE : View.GONE);
        month.setVisibility(type == null || type[1] ? View.VISIBLE : View.GONE);
        day.setVisibility(type == null || type[2] ? View.VISIBLE : View.GONE);
        setRange(year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), date.get(Calendar.YEAR));
        updateRanges();
        setRange(month, month.getMinValue(), month.getMaxValue(), date.get(Calendar.MONTH) + 1);
        setRange(day, day.getMinValue(), day.getMaxValue(), date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Limits month and day to the range and to the length of the chosen month.
     */
    private void updateRanges() {
        int y = year.getValue();
        boolean first = y == start.get(Calendar.YEAR);
        boolean last = y == end.get(Calendar.YEAR);
        setRange(month, first ? start.get(Calendar.MONTH) + 1 : 1, last ? end.get(Calendar.MONTH) + 1 : 12, month.getValue());
        int m = month.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean firstMonth = first && m == start.get(Calendar.MONTH) + 1;
        boolean lastMonth = last && m == end.get(Calendar.MONTH) + 1;
        setRange(day, firstMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? Math.min(maxDay, end.get(Calendar.DAY_OF_MONTH)) : maxDay, day.getValue());
    }

    @Override
    void onSubmit(View v) {
        Calendar chosen = (Calendar) date.clone();
        chosen.set(year.getValue(), month.getValue() - 1, day.getValue());
        listener.onTimeSelect(chosen.getTime(), v);
    }
}
