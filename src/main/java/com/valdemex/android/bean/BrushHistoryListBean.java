package com.valdemex.android.bean;

import java.util.List;

/**
 * Reply of the brushing history query: brushing count per day (day = local midnight in ms).
 */
public class BrushHistoryListBean {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private long day;
        private int times;

        public long getDay() {
            return day;
        }

        public int getTimes() {
            return times;
        }
    }
}
