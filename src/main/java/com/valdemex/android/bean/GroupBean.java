package com.valdemex.android.bean;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A device group of the user, kept in LitePal. uid is the server id; icon is "1".."7".
 */
public class GroupBean extends LitePalSupport implements Serializable {

    private String uid;
    private String name;
    private String icon;
    private String userId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
