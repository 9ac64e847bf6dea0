package com.valdemex.android.bean;

/**
 * Reply of the product query: the product (server id under "id") and its last brushing record (JSON text).
 */
public class ProductDetailBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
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
         * Copied into ProductInfoBean through Gson, with "id" renamed "uid" on the way.
         */
        public static class ProductBean {

            private String id;
            private String mac;
            private String type;
            private String colorType;
            private String name;
            private int isBelong;
            private int battery;
            private int remainTime;
            private String version;
            private int splash;
            private String customData;
        }
    }
}
