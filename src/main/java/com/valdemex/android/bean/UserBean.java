/*
 * Holds the signed-in user's profile as one LitePal row. Only the editable values (username, icon,
 * sex, birth, address, wallpaper) have setters. uid, token, tel, qqId and wxId have getters only,
 * so nothing in this class changes them once the object is filled.
 */
package com.valdemex.android.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The signed-in user, kept in LitePal. uid is the server id, token the X-user-token value.
 */
public class UserBean extends LitePalSupport {

    private String uid;
    private String token;
    private String tel;
    private String username;
    private String icon;
    /**
     * sex is the only numeric profile value; every other profile value is kept as text.
     */
    private int sex;
    private String birth;
    private String address;
    private String wallpaper;
    private String qqId;
    private String wxId;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getTel() {
        return tel;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String getQqId() {
        return qqId;
    }

    public String getWxId() {
        return wxId;
    }
}
