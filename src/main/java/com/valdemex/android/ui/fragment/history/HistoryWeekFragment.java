/*
 * Shows one week of brushing counts as a seven-point line chart and lets the user step back and
 * forward a week at a time with two arrows. mCount is the week offset shared by initData, nextWeek
 * and preWeek. Each of them turns it into start and end date strings through DateUtils, writes the
 * range into mTvWeek and passes the dates to getBrushHistoryData. That method requests the records
 * with the stored user's token and the product id from the arguments. On success, getLineData
 * sorts the records into seven day slots and hands them to LineChartManager.
 */
package com.valdemex.android.ui.fragment.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BrushHistoryListBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.widget.linechart.CustomYAxisRenderer;
import com.valdemex.android.utils.DateUtils;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.litepal.LitePal;

/**
 * Implements CancelAdapt, the AutoSize marker that leaves this page out of that library's
 * screen-size adaptation.
 */
public class HistoryWeekFragment extends XFragment implements CancelAdapt {

    /**
     * Argument key written by newInstance and read back in getBrushHistoryData; a fragment built
     * without it sends a null product id, which string concatenation puts into the URL as "null".
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * Taken from the application singleton when the fragment is constructed, so the client is
     * shared and cancel(this) removes only requests tagged with this fragment.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    @BindView(R.id.history_week_line_chart)
    LineChart lineChart;//图表
    @BindView(R.id.history_week_tv_week)
    TextView mTvWeek;
    @BindView(R.id.history_week_iv_right)
    ImageView mIvRight;

    /**
     * Week offset handed to DateUtils.getDate: it starts at 0, nextWeek adds one and preWeek
     * subtracts one, and the week shown runs from the date for mCount - 1 to the date for mCount.
     */
    private int mCount;
    public static final String TAG = HistoryWeekFragment.class.getSimpleName();
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, which still fits in int arithmetic
     * before widening; adding it assumes every day is exactly 24 hours long.
     */
    private long mDayTimeMillis = 24 * 3600 * 1000;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this fragment so that a late reply does not call
        // hideLoading or draw the chart after the fragment is gone.
        mOkHttp.cancel(this);
    }

    /**
     * Reads the first stored UserBean and uses its fields directly, so a user row must already be
     * saved in LitePal; it fetches only while "user_status" is set. mStart and mEnd go into the URL
     * path as they are.
     */
    private void getBrushHistoryData(String mStart, String mEnd) {
        // The arrows call this too: logged out, there is no stored user to fetch for.
        if (!SPUtils.getInstance().getBoolean("user_status")) {
            return;
        }
        // A reply for an earlier week must not be drawn under the week shown now.
        mOkHttp.cancel(this);
        showLoading();
        UserBean userBean = LitePal.findFirst(UserBean.class);
        String userId = userBean.getUid();
        String token = userBean.getToken();
        String productId = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            productId = arguments.getString(PRODUCT_ID);
        }

        // The path is GET_BRUSH_HISTORY followed by userId/productId/start/end, and tag(this) is
        // what lets both cancel calls find this request.
        mOkHttp.get().tag(this).addHeader("X-user-token", token).url(ApiConstant.GET_BRUSH_HISTORY + userId + "/" + productId + "/" + mStart + "/" + mEnd).enqueue(new GsonResponseHandler<BrushHistoryListBean>() {
            @Override
            public void onSuccess(int statusCode, BrushHistoryListBean response) {
                hideLoading();
                // The status checked here is the one in the response body, not the HTTP code; any
                // value other than 200 goes to the shared status handler and leaves the chart
                // unchanged.
                if (response.getStatus() == 200) {
                    if (response.getData() != null) {
                        List<BrushHistoryListBean.DataBean> dataBeanList = response.getData();

                        Log.d(TAG, "onSuccess: " + dataBeanList.size());
                        // The start passed on here is the day after the DateUtils start date, so
                        // that day becomes slot 0 of the chart.
                        getLineData(dataBeanList, mStart);
                    } else {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NetErrorConstant.netStatusHandle(context, response.getStatus());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                hideLoading();
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * The fragment must be created through this factory, because getBrushHistoryData reads the
     * product id only from the arguments set here.
     */
    public static HistoryWeekFragment newInstance(String productId) {
        Bundle args = new Bundle();
        args.putString(PRODUCT_ID, productId);
        HistoryWeekFragment fragment = new HistoryWeekFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void initData(Bundle savedInstanceState) {
        //从网络获取数据
        boolean isLogin = SPUtils.getInstance().getBoolean("user_status");
        long currentTimeMillis = System.currentTimeMillis();
        //起始时间
        String mStart = DateUtils.getDate(Calendar.WEEK_OF_YEAR, this.mCount - 1);
        //结束时间
        String mEnd = DateUtils.getDate(Calendar.WEEK_OF_YEAR, this.mCount);
        // The start date is parsed and pushed forward one day, so the range shown and fetched
        // covers the day after getDate(mCount - 1) through getDate(mCount). When those two dates
        // are a week apart, that is seven days.
        long startDateLong = DateUtils.getDateLong("yyyy-MM-dd", mStart);
        long startMil = startDateLong + mDayTimeMillis;
        long endMil = DateUtils.getDateLong("yyyy-MM-dd", mEnd);
        //获取起始时间
        String startTime = Kits.Date.getYmd(startMil);
        // At offset 0 the week already ends at the newest date, so moving forward is blocked until
        // preWeek enables the arrow again.
        mIvRight.setClickable(false);
        String ymdSp = Kits.Date.getYmd(startMil);
        String ymdEp = Kits.Date.getYmd(endMil);
        mTvWeek.setText(ymdSp + "--" + ymdEp);
        Log.d(TAG, "initData: " + mStart + ">>>>" + mEnd);

        // With no network only a toast appears; with a network but no login nothing is fetched and
        // no message is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (isLogin) {
                getBrushHistoryData(startTime, mEnd);

            }
        } else {
            ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
        }
    }


    @SuppressLint("SetTextI18n")
    @OnClick(R.id.history_week_iv_right)
    public void nextWeek() {
        // The start comes from the old mCount and the end from the new one, so the whole window
        // moves forward by one week.
        String start = DateUtils.getDate(Calendar.WEEK_OF_YEAR, this.mCount);
        long startDateLong = DateUtils.getDateLong("yyyy-MM-dd", start);
        long startMil = startDateLong + mDayTimeMillis;
        //获取起始时间
        String startTime = Kits.Date.getYmd(startMil);
        this.mCount++;
        String mEnd = DateUtils.getDate(Calendar.WEEK_OF_YEAR, this.mCount);
        long endlong = DateUtils.getDateLong("yyyy-MM-dd", mEnd);

        String ymd = Kits.Date.getYmd(System.currentTimeMillis());
        // Both strings are compared as text, so this works only while getDate and getYmd format
        // dates the same way; a match means the week reaches today and the arrow is locked.
        if (mEnd.equals(ymd)) {
            mIvRight.setClickable(false);
            mIvRight.setImageResource(R.drawable.ic_history_right_unselect);
        } else {
            mIvRight.setClickable(true);
            // The static theme flag picks which enabled-arrow drawable is used.
            if (DeviceHomeActivity.isGuGong) {
                mIvRight.setImageResource(R.drawable.ic_history_right_select_gugong);
            } else {
                mIvRight.setImageResource(R.drawable.ic_history_right_select);
            }
        }

        String ymdSp = Kits.Date.getYmd(startMil);
        String ymdEp = Kits.Date.getYmd(endlong);
        mTvWeek.setText(ymdSp + "--" + ymdEp);
        getBrushHistoryData(startTime, mEnd);
    }

    @SuppressLint("SetTextI18n")
    @OnClick(R.id.history_week_iv_left)
    public void preWeek() {

        //结束时间
        String mEnd = DateUtils.getDate(Calendar.WEEK_OF_YEAR, this.mCount - 1);
        long endlong = DateUtils.getDateLong("yyyy-MM-dd", mEnd);
        this.mCount--;
        String start = DateUtils.getDate(Calendar.WEEK_OF_YEAR, this.mCount - 1);
        long startDateLong = DateUtils.getDateLong("yyyy-MM-dd", start);
        long startMil = startDateLong + mDayTimeMillis;
        //获取起始时间
        String startTime = Kits.Date.getYmd(startMil);

        String ymd = Kits.Date.getYmd(System.currentTimeMillis());

        // Going back normally leaves an end date before today, so the right arrow is enabled again
        // with the themed drawable.
        if (mEnd.equals(ymd)) {
            mIvRight.setClickable(false);
            mIvRight.setImageResource(R.drawable.ic_history_right_unselect);
        } else {
            mIvRight.setClickable(true);
            if (DeviceHomeActivity.isGuGong) {
                mIvRight.setImageResource(R.drawable.ic_history_right_select_gugong);
            } else {
                mIvRight.setImageResource(R.drawable.ic_history_right_select);
            }
        }

        String ymdSp = Kits.Date.getYmd(startMil);
        String ymdEp = Kits.Date.getYmd(endlong);
        mTvWeek.setText(ymdSp + "--" + ymdEp);
        getBrushHistoryData(startTime, mEnd);
    }

    @Override
    public int getLayoutId() {
        // The layout is chosen from the static theme flag at the time the view is inflated.
        if (DeviceHomeActivity.isGuGong) {
            return R.layout.fragment_history_week_gugong;
        } else {
            return R.layout.fragment_history_week;
        }

    }

    @Override
    public Object newP() {
        // The fragment has no presenter, so it works without the MVP layer.
        return null;
    }

    private void getLineData(List<BrushHistoryListBean.DataBean> dataBeanList, String mStart) {
        // Seven day slots, one per chart point; a day with no matching record stays at 0.
        int[] dataArray = new int[7];

        // 对应的日期
        long startDateLong = DateUtils.getDateLong("yyyy-MM-dd", mStart);
        // Each slot's timestamp is the start plus whole days, for example slot 3 = start + 3 ×
        // 86,400,000 ms.
        long day1DateLong = startDateLong + mDayTimeMillis;
        long day2DateLong = startDateLong + mDayTimeMillis * 2;
        long day3DateLong = startDateLong + mDayTimeMillis * 3;
        long day4DateLong = startDateLong + mDayTimeMillis * 4;
        long day5DateLong = startDateLong + mDayTimeMillis * 5;
        long day6DateLong = startDateLong + mDayTimeMillis * 6;


        // A record lands in a slot only when its day equals that slot's timestamp to the
        // millisecond; any other record is dropped, and a later record for the same day overwrites
        // an earlier one.
        for (int i = 0; i < dataBeanList.size(); i++) {
            BrushHistoryListBean.DataBean dataBean = dataBeanList.get(i);
            int times = dataBean.getTimes();
            long day = dataBean.getDay();
            Log.d(TAG, "getLineData: " + times + ">>>>" + Kits.Date.getYmd(dataBean.getDay()));
            // A count of 12 is drawn as 8, so that every value fits under the fixed axis maximum.
            if (times > 8) {
                times = 8;
            }
            if (day == startDateLong) {
                dataArray[0] = times;
            } else if (day == day1DateLong) {
                dataArray[1] = times;
            } else if (day == day2DateLong) {
                dataArray[2] = times;
            } else if (day == day3DateLong) {
                dataArray[3] = times;
            } else if (day == day4DateLong) {
                dataArray[4] = times;
            } else if (day == day5DateLong) {
                dataArray[5] = times;
            } else if (day == day6DateLong) {
                dataArray[6] = times;
            }
        }
        // The x labels come from the same seven timestamps, so each label matches its slot.
        List<String> xStrList = new ArrayList<>();
        xStrList.add(Kits.Date.getD(startDateLong));
        xStrList.add(Kits.Date.getD(day1DateLong));
        xStrList.add(Kits.Date.getD(day2DateLong));
        xStrList.add(Kits.Date.getD(day3DateLong));
        xStrList.add(Kits.Date.getD(day4DateLong));
        xStrList.add(Kits.Date.getD(day5DateLong));
        xStrList.add(Kits.Date.getD(day6DateLong));
        // A custom left-axis renderer is installed on each redraw, before the data and axis
        // styling are applied.
        lineChart.setRendererLeftYAxis(new CustomYAxisRenderer(lineChart.getViewPortHandler(), lineChart.getAxisLeft(), lineChart.getTransformer(YAxis.AxisDependency.LEFT)));

        // maxTime is the week's highest count. A value of 0 means an empty week, which switches
        // LineChartManager to the axis formatter that labels only 0.
        int maxTime = 0;
        List<Integer> dataList = new ArrayList<>();
        for (int i : dataArray) {
            if (i > maxTime) {
                maxTime = i;
            }
            dataList.add(i);
        }

        // The data is built first and then styled, because initLinerChartStyle attaches the
        // LineData it is given.
        LineData lineData = LineChartManager.initLineChartData(getContext(), xStrList, dataList);
        LineChartManager.initLinerChartStyle(lineChart, lineData, maxTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer under TAG; the matching onPageEnd in onPause closes it.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
