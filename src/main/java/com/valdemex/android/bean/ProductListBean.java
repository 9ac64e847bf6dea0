package com.valdemex.android.bean;

import java.util.List;

/**
 * Reply of the product list: each entry is a product and its last brushing record (JSON text).
 * Parsed with IDGsonResponseHandler, so the product's server id arrives as uid.
 */
public class ProductListBean {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String data;
        private ProductBean product;

        public String getData() {
            return data;
        }

        public ProductBean getProduct() {
            return product;
        }

        /**
         * Copied field by field into ProductInfoBean through Gson.
         */
        public static class ProductBean {

            private String uid;
            private String mac;
            private String type;
            private String colorType;
            private String name;
            private int isBelong;
            private String groupId;
            private int battery;
            private int remainTime;
            private String version;
            private int splash;
            private String customData;

            public String getType() {
                return type;
            }
        }
    }
}
