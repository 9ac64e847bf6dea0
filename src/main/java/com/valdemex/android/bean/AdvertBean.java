package com.valdemex.android.bean;

/**
 * An advert: picture path on the server, web page and its title.
 */
public class AdvertBean {

    private String id;
    private String pic;
    private String url;
    private String memo;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getMemo() {
        return memo;
    }
}
