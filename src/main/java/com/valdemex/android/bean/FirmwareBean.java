package com.valdemex.android.bean;

/**
 * Reply of the firmware query: the latest version of a product type and the server path of its DFU zip.
 */
public class FirmwareBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String version;
        private String path;

        public String getVersion() {
            return version;
        }

        public String getPath() {
            return path;
        }
    }
}
