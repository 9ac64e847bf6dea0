/*
 * Checks the brushing history charts. Records are put on a brush with brushed(), Device home's
 * sync uploads them, and openHistory() waits until the server's history list has the expected
 * count. The week and month LineCharts must then show per-day counts under date labels. Every date
 * is derived from local midnight with Calendar, so the expectations follow the day the test runs.
 * Arrow taps wait for a new LineData instance, so a chart that still holds its old data cannot
 * satisfy a check.
 */
package com.valdemex.android;

import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.activity.device.HistoryActivity;
import com.valdemex.android.ui.activity.user.LoginActivity;
import com.valdemex.standin.brush.Toothbrush;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J33/J34: brushings the brush holds reach the server on Device home's sync and show on the history charts. */
public class HistoryTest extends JobTest {

    /**
     * Set by each test through ownBrush before openHistory; brushed() writes its records into it.
     */
    private Toothbrush brush;

    /** Local midnight, days from today and months from this month (day 1 when months != 0). */
    private static Calendar day(int months, int days) {
        Calendar c = Calendar.getInstance();
        // Moving to day 1 before adding months means the later day offset counts from the first of
        // that month. For example, day(1, -1) is the last day of this month and day(-1, 0) is the
        // first of last month.
        if (months != 0) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, months);
        }
        c.add(Calendar.DAY_OF_MONTH, days);
        // Clearing the time fields gives local midnight, so secondsIntoDay offsets from it are
        // exact.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The brush stores `times` brushings that ended `secondsIntoDay` after the day's midnight. */
    private void brushed(Calendar day, long secondsIntoDay, int times) {
        for (int i = 0; i < times; i++) {
            // The time is in epoch seconds, and subtracting i keeps repeated brushings one second
            // apart. Three brushings at 8 h end at midnight+28800, +28799 and +28798. With
            // secondsIntoDay 0 and times above 1, the later records would fall on the previous
            // day.
            brush.addRecord(day.getTimeInMillis() / 1000 + secondsIntoDay - i, 0, 110, 120);
        }
    }

    /** Owns a brush holding the given brushings, opens Device home (its sync uploads them), then 历史. */
    private LineChart openHistory(int records) {
        // Row 0 is the owned brush, and opening it starts the sync. Waiting for the record count
        // ensures every record reached the server before History opens.
        ListView list = host.view(R.id.valdemex_listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.waitFor(DeviceHomeActivity.class);
        assertTrue(host.waitFor(() -> host.server.list("history").size() == records));
        host.click(R.id.device_home_tv_history);
        host.waitFor(HistoryActivity.class);
        // null is passed as the earlier data because the week chart has none before it first
        // loads.
        return shown(R.id.history_week_line_chart, null);
    }

    private LineChart shown(int chartId, LineData before) {
        LineChart chart = host.view(chartId);
        // The != before check compares by identity, so it passes only once the chart has been
        // given a new LineData object.
        assertTrue(host.waitFor(() -> chart.getData() != null && chart.getData() != before));
        return chart;
    }

    /** Taps a week/month arrow and waits for the chart's new data. */
    private LineChart click(int id, int chartId) {
        // The current data is captured before the tap so shown() can wait for its replacement.
        LineData before = host.<LineChart>view(chartId).getData();
        host.click(id);
        return shown(chartId, before);
    }

    /** The 月 tab: its page was made (and loaded) beside the week page. */
    private LineChart month() {
        host.click(R.id.history_rb_month);
        // isShown confirms the month page is the visible one before its data is read.
        assertTrue(host.view(R.id.history_month_line_chart).isShown());
        return shown(R.id.history_month_line_chart, null);
    }

    private static List<Integer> values(LineChart chart) {
        LineDataSet set = chart.getData().getDataSetByIndex(0);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Entries must sit at x index 0, 1, 2 and on with no gaps, so the list lines up with
            // the x labels. Values are truncated to int.
            assertEquals(i, set.getEntryForIndex(i).getXIndex());
            out.add((int) set.getEntryForIndex(i).getVal());
        }
        return out;
    }

    /** Day-of-month labels ("dd") of the 7 days that end `endDaysAgo` days before today. */
    private static List<String> weekLabels(int endDaysAgo) {
        List<String> out = new ArrayList<>();
        // d runs from -6 to 0, giving seven consecutive days ending endDaysAgo before today,
        // oldest first. weekLabels(7) labels the week before the current one.
        for (int d = -6; d <= 0; d++) {
            out.add(new SimpleDateFormat("dd", Locale.getDefault()).format(day(0, d - endDaysAgo).getTime()));
        }
        return out;
    }

    private static String ymd(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void weekChartShowsBrushingsPerDayOfTheCurrentWeek() {
        brush = ownBrush("RMST201908", "A1B2C3D4E5F6");
        // Two brushings at 8:00 and one at 21:00 today, plus one two days ago. The last slot
        // therefore shows 3 and slot 4 shows 1.
        brushed(day(0, 0), 8 * 3600, 2);
        brushed(day(0, 0), 21 * 3600, 1);
        brushed(day(0, -2), 12 * 3600, 1);
        LineChart chart = openHistory(4);
        assertEquals(weekLabels(0), chart.getData().getXVals());
        assertEquals(Arrays.asList(0, 0, 0, 0, 1, 0, 3), values(chart));
        // The left axis labels the value 1 as "1" once there is data.
        assertEquals("1", chart.getAxisLeft().getValueFormatter().getFormattedValue(1f, chart.getAxisLeft()));
        assertTrue(host.screenText(), host.screenText().contains(ymd(day(0, -6)) + "--" + ymd(day(0, 0))));
        // The right arrow cannot be tapped on the current week.
        assertFalse(host.view(R.id.history_week_iv_right).isClickable());
    }

    @Test
    public void monthChartShowsDaysOneToTheMonthsLastAndCloseLeaves() {
        brush = ownBrush("RMST201908", "A1B2C3D4E5F6");
        // Two brushings today, one on the last day of this month, and one on the first of last
        // month. The last of these must not appear in this month's chart.
        brushed(day(0, 0), 9 * 3600, 2);
        brushed(day(1, -1), 7 * 3600, 1);
        brushed(day(-1, 0), 7 * 3600, 1);
        openHistory(4);
        LineChart chart = month();
        // getActualMaximum gives this month's length, from 28 to 31, which is also the number of x
        // labels.
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> labels = new ArrayList<>();
        Integer[] expected = new Integer[days];
        Arrays.fill(expected, 0);
        for (int d = 1; d <= days; d++) {
            labels.add(String.valueOf(d));
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // += keeps the expectation right when today is the last day: both additions then land in
        // one slot, 2 + 1 = 3.
        expected[today - 1] += 2;
        expected[days - 1] += 1;
        assertEquals(labels, chart.getData().getXVals());
        assertEquals(Arrays.asList(expected), values(chart));
        // The month title is the yyyy-MM prefix of today's date.
        assertTrue(host.screenText(), host.screenText().contains(ymd(day(0, 0)).substring(0, 7)));
        assertFalse(host.view(R.id.history_month_iv_right).isClickable());
        host.click(R.id.history_iv_close);
        host.current(DeviceHomeActivity.class);
    }

    /** Week edges: first second of the first day, last second of the last, the day before; counts cap at 8. */
    @Test
    public void weekRunsFromSixDaysAgoToTodayAndArrowsMoveByAWeek() {
        brush = ownBrush("RMST201908", "A1B2C3D4E5F6");
        // Edge records: 00:00:00 six days ago is the first slot, 23:59:59 today is the last slot,
        // and 23:59:59 seven days ago falls in the previous week.
        brushed(day(0, -6), 0, 1);
        brushed(day(0, 0), 86399, 1);
        brushed(day(0, -7), 86399, 1);
        brushed(day(0, -3), 12 * 3600, 11);
        // The wait is for 14 = 1 + 1 + 1 + 11 server records. The 11 brushings three days ago show
        // in slot 3 as the capped 8.
        LineChart chart = openHistory(14);
        assertEquals(Arrays.asList(1, 0, 0, 8, 0, 0, 1), values(chart));
        chart = click(R.id.history_week_iv_left, R.id.history_week_line_chart);
        assertEquals(weekLabels(7), chart.getData().getXVals());
        // One week back, only the 23:59:59 record from seven days ago shows, in the last slot.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 1), values(chart));
        assertTrue(host.screenText().contains(ymd(day(0, -13)) + "--" + ymd(day(0, -7))));
        // Once an earlier week is shown the right arrow works, and it brings back the current
        // week's labels and counts.
        assertTrue(host.view(R.id.history_week_iv_right).isClickable());
        chart = click(R.id.history_week_iv_right, R.id.history_week_line_chart);
        assertEquals(weekLabels(0), chart.getData().getXVals());
        assertEquals(Arrays.asList(1, 0, 0, 8, 0, 0, 1), values(chart));
        assertFalse(host.view(R.id.history_week_iv_right).isClickable());
    }

    /** Logged in on another phone: the first arrow tap ends the session; back on History the arrows still move. */
    @Test
    public void afterTheSessionEndsElsewhereTheArrowsStillMove() {
        brush = ownBrush("RMST201908", "A1B2C3D4E5F6");
        openHistory(0);
        // Logs the same account in again straight through the server API, with the password's md5
        // in upper case. This creates a new session, so the app's next request is refused.
        call("/v1/user/login", RequestBody.create(MediaType.parse("application/json"),
                "{\"tel\":\"" + TEL + "\",\"passwd\":\"" + md5(PW).toUpperCase() + "\"}"));
        host.click(R.id.history_week_iv_left);
        // The arrow tap makes the request that is answered as logged in elsewhere, which takes the
        // app to login.
        host.waitFor(LoginActivity.class);
        // Back returns to History, where the week arrows still move the range.
        host.back();
        host.current(HistoryActivity.class);
        host.click(R.id.history_week_iv_right);
        assertTrue(host.screenText().contains(ymd(day(0, -6)) + "--" + ymd(day(0, 0))));
        host.click(R.id.history_week_iv_left);
        // click() returns the host, so the month tab and its left arrow are tapped in one chain.
        host.click(R.id.history_rb_month).click(R.id.history_month_iv_left);
        assertTrue(host.screenText(), host.screenText().contains(ymd(day(-1, 0)).substring(0, 7)));
        host.click(R.id.history_month_iv_right);
        host.current(HistoryActivity.class);
    }

    @Test
    public void noRecordsGiveAFlatWeekWithOnlyTheZeroLabel() {
        brush = ownBrush("RMST201908", "A1B2C3D4E5F6");
        LineChart chart = openHistory(0);
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0), values(chart));
        YAxis left = chart.getAxisLeft();
        // With no records only 0 gets a label; 1 is formatted as an empty string.
        assertEquals("0", left.getValueFormatter().getFormattedValue(0f, left));
        assertEquals("", left.getValueFormatter().getFormattedValue(1f, left));
        chart = month();
        // The month is checked by its sum, since the number of entries depends on the month's
        // length.
        assertEquals(0, values(chart).stream().mapToInt(Integer::intValue).sum());
    }
}
