package com.valdemex.android.bean;

/**
 * Reply of the MAC ownership query: data.isExist tells what the user may do with the device
 * (3 add, 0-2 rebind, 4-5 neither); data.product is the known product, if any.
 */
public class BelongStatusBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int isExist;
        private ProductBean product;

        public int getIsExist() {
            return isExist;
        }

        public ProductBean getProduct() {
            return product;
        }

        public static class ProductBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
