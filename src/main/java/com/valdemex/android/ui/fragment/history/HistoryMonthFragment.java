/*
 * Shows one month of brushing history for one product as a line chart with one point per day.
 * mCount is an offset in months from the current month; it starts at 0 and the left and right
 * arrows move it back and forward. Each move recomputes the month's first and last day, updates
 * the label and the right arrow, and requests that month from the server with the stored user's
 * uid and token. The reply is turned into one value per day, capped at 8, and drawn with a custom
 * left Y-axis renderer.
 */
package com.valdemex.android.ui.fragment.history;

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
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.litepal.LitePal;

/**
 * 历史：按月份显示
 */

public class HistoryMonthFragment extends XFragment implements CancelAdapt {

    private static final String TAG = "HistoryMonthFragment";
    @BindView(R.id.history_month_line_chart)
    LineChart mLineChartView;

    @BindView(R.id.history_month_iv_right)
    ImageView mIvRight;
    @BindView(R.id.history_month_tv_month)
    TextView mTvMonth;
    /**
     * Month offset from today: 0 is the current month, -1 the month before, and so on.
     */
    private int mCount;
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    public static HistoryMonthFragment newInstance(String productId) {
        Bundle args = new Bundle();
        // The product id is kept in the arguments, so it survives the fragment being recreated,
        // and it is read back on every request.
        args.putString(PRODUCT_ID, productId);
        HistoryMonthFragment fragment = new HistoryMonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // mCount is 0 here, so the first screen is always the current month.
        boolean isLogin = SPUtils.getInstance().getBoolean("user_status");
        String start = DateUtils.getMonthFirstDay(mCount);
        String end = DateUtils.getMonthLastDay(mCount);
        String month = DateUtils.getYearAndMonth(start);

        // The current month is the latest one, so the forward arrow starts disabled.
        mIvRight.setClickable(false);
        mTvMonth.setText(month);
        Log.d(TAG, "initData: " + start + ">>>>" + end);
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (isLogin) {
                getBrushHistoryData(start, end);
            }
        } else {
            // This toast depends only on the network check, so it also appears when the user is
            // logged out.
            ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
        }

    }

    /**
     * 获取刷牙历史数据
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    private void getBrushHistoryData(String start, String end) {
        // The arrows call this too: logged out, there is no stored user to fetch for.
        if (!SPUtils.getInstance().getBoolean("user_status")) {
            return;
        }
        // A reply for an earlier month must not be drawn under the month shown now.
        mOkHttp.cancel(this);
        showLoading();
        UserBean userBean = LitePal.findFirst(UserBean.class);
        String userId = userBean.getUid();
        String token = userBean.getToken();
        String productId = null;
        if (getArguments() != null) {
            productId = getArguments().getString(PRODUCT_ID);
        }
        // The path is base URL + uid/productId/start/end, with start and end as the strings from
        // DateUtils.
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", token)
                .url(ApiConstant.GET_BRUSH_HISTORY + userId + "/" + productId + "/" + start + "/" + end)
                .enqueue(new GsonResponseHandler<BrushHistoryListBean>() {
                    @Override
                    public void onSuccess(int statusCode, BrushHistoryListBean response) {
                        hideLoading();
                        // The body's own status field decides success; an HTTP success with a
                        // non-200 body status goes to the shared status handler.
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                List<BrushHistoryListBean.DataBean> data = response.getData();
                                // end is passed on so the chart gets one slot for each day of the
                                // requested month.
                                getLineData(data, end);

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


    @Override
    public int getLayoutId() {
        // The layout is chosen from the static isGuGong flag when the view is inflated, and the
        // arrow icons in reduceMonth and addMonth follow the same flag.
        return DeviceHomeActivity.isGuGong ? R.layout.fragment_history_month_gugong : R.layout.fragment_history_month;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick({R.id.history_month_iv_left, R.id.history_month_iv_right})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.history_month_iv_left:
                //上一月
                reduceMonth();

                break;
            case R.id.history_month_iv_right:
                //下一月
                addMonth();
                break;
            default:
                break;
        }
    }


    private void reduceMonth() {
        // Going back always keeps the forward arrow enabled, unless the month reached equals the
        // current month.
        mCount--;
        String start = DateUtils.getMonthFirstDay(mCount);
        String end = DateUtils.getMonthLastDay(mCount);
        String month = DateUtils.getYearAndMonth(start);
        String ymd = Kits.Date.getYmd(System.currentTimeMillis());
        String currentMonth = DateUtils.getYearAndMonth(ymd);
        // If DateUtils returns no month label, the arrow keeps its previous state.
        if (month != null) {
            if (month.equals(currentMonth)) {
                mIvRight.setClickable(false);
                mIvRight.setImageResource(R.drawable.ic_history_right_unselect);
            } else {
                mIvRight.setClickable(true);
                if (DeviceHomeActivity.isGuGong)
                    mIvRight.setImageResource(R.drawable.ic_history_right_select_gugong);
                else
                    mIvRight.setImageResource(R.drawable.ic_history_right_select);
            }

        }

        Log.d(TAG, "preWeek: " + start + ">>>>>>" + mCount + ">>>>>>>>>>>" + end);
        mTvMonth.setText(month);
        getBrushHistoryData(start, end);
    }


    private void addMonth() {
        // Forward is only possible while the arrow is clickable, and it is made unclickable once
        // the current month is reached, so the offset never goes above 0 through the arrows.
        mCount++;
        String start = DateUtils.getMonthFirstDay(mCount);
        String end = DateUtils.getMonthLastDay(mCount);
        String month = DateUtils.getYearAndMonth(start);
        String ymd = Kits.Date.getYmd(System.currentTimeMillis());
        String currentMonth = DateUtils.getYearAndMonth(ymd);
        if (month != null) {
            if (month.equals(currentMonth)) {
                mIvRight.setClickable(false);
                mIvRight.setImageResource(R.drawable.ic_history_right_unselect);
            } else {
                mIvRight.setClickable(true);
                if (DeviceHomeActivity.isGuGong)
                    mIvRight.setImageResource(R.drawable.ic_history_right_select_gugong);
                else
                    mIvRight.setImageResource(R.drawable.ic_history_right_select);
            }

        }
        Log.d(TAG, "nextWeek: " + start + ">>>>>>" + mCount + ">>>>>>>>>>>" + end + ">>>>>ymd" + ymd);
        mTvMonth.setText(month);
        getBrushHistoryData(start, end);
    }


    /**
     * 获取线条数据
     *
     * @param dataBeanList 刷牙历史数据集合
     * @param end          结束时间
     */
    private void getLineData(List<BrushHistoryListBean.DataBean> dataBeanList, String end) {
        // The last day of the month gives the number of days; for example, an end whose day is 30
        // makes 30 slots, data[0] to data[29], all 0 at first.
        String day = DateUtils.getDay(end);
        int dayCount = Integer.parseInt(day);
        //Y轴数据集合
        int[] data = new int[dayCount];
        for (int i = 0; i < dataBeanList.size(); i++) {
            //一天的刷牙次数
            BrushHistoryListBean.DataBean dataBean = dataBeanList.get(i);
            int times = dataBean.getTimes();
            // Counts above 8 are capped; for example, a day with 11 brushings is stored as 8.
            if (times > 8) {
                times = 8;
            }
            Log.d(TAG, "getLineData: " + times + ">>>>" + Kits.Date.getYmd(dataBean.getDay()));
            //时间戳转换为日期
            long dayTime = dataBean.getDay();
            String ymd = Kits.Date.getYmd(dayTime);
            String dayStr = DateUtils.getDay(ymd);
            int dayOfMonth = Integer.parseInt(dayStr);
            // This stores times at index dayOfMonth - 1; a record whose day lies outside 1 to
            // dayCount is dropped, and a later record for the same day overwrites an earlier one.
            for (int j = 1; j <= data.length; j++) {
                if (dayOfMonth == j) {
                    data[j - 1] = times;
                }
            }
        }
        //X轴: 当月的每一天
        List<String> xStrList = new ArrayList<>();
        // X labels are the day numbers as strings, "1" to the day count, one for each slot.
        for (int i = 1; i <= dayCount; i++) {
            xStrList.add(i + "");
        }
        //Y轴
        List<Integer> yDataList = new ArrayList<>();

        // maxTime is the largest capped count, so from 0 to 8, and the chart style gets it.
        int maxTime = 0;
        for (int aData : data) {
            if (aData > maxTime) {
                maxTime = aData;
            }
            yDataList.add(aData);
        }

        // The custom renderer is set on every redraw, before the new data and style are applied.
        mLineChartView.setRendererLeftYAxis(new CustomYAxisRenderer(mLineChartView.getViewPortHandler(), mLineChartView.
                getAxisLeft(), mLineChartView.getTransformer(YAxis.AxisDependency.LEFT)));

        LineData lineData = LineChartManager.initLineChartData(getContext(), xStrList, yDataList);
        LineChartManager.initLinerChartStyle(mLineChartView, lineData, maxTime);
    }


    public static final String PRODUCT_ID = "product_id";


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any request still tagged with this fragment, so no reply arrives after it is
        // destroyed.
        mOkHttp.cancel(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
