/*
 * Carries one product both as a LitePal row and as a Parcelable, so the same object can be stored
 * locally and written into a Parcel. writeToParcel writes all thirteen fields and the Parcel
 * constructor reads them back in the same order. Setters let local code change the name,
 * membership, group, battery, remaining time, version, splash, modes and history; uid, mac, type
 * and colorType have no setters.
 */
package com.valdemex.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * A product of the user, kept in LitePal. The server id is held in uid (LitePal keeps "id" for its
 * own row id) and read with getId(). mac is 12 hex digits without colons; isBelong 1 = added, 2 = bound;
 * splash 1 = off, 2 = on; customData is the JSON array of BrushModeBean; history the last brushing record.
 */
public class ProductInfoBean extends LitePalSupport implements Parcelable {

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
    private String history;

    public ProductInfoBean() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly, since a Parcel stores values without
     * names: isBelong is the sixth value and is read as an int, and swapping any two lines would
     * shift every later field.
     */
    protected ProductInfoBean(Parcel in) {
        uid = in.readString();
        mac = in.readString();
        type = in.readString();
        colorType = in.readString();
        name = in.readString();
        isBelong = in.readInt();
        groupId = in.readString();
        battery = in.readInt();
        remainTime = in.readInt();
        version = in.readString();
        splash = in.readInt();
        customData = in.readString();
        history = in.readString();
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild objects and arrays from a
     * Parcel.
     */
    public static final Creator<ProductInfoBean> CREATOR = new Creator<ProductInfoBean>() {
        @Override
        public ProductInfoBean createFromParcel(Parcel in) {
            return new ProductInfoBean(in);
        }

        @Override
        public ProductInfoBean[] newArray(int size) {
            return new ProductInfoBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order of the Parcel constructor; a new field must be added
        // at the same position in both.
        dest.writeString(uid);
        dest.writeString(mac);
        dest.writeString(type);
        dest.writeString(colorType);
        dest.writeString(name);
        dest.writeInt(isBelong);
        dest.writeString(groupId);
        dest.writeInt(battery);
        dest.writeInt(remainTime);
        dest.writeString(version);
        dest.writeInt(splash);
        dest.writeString(customData);
        dest.writeString(history);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public String getId() {
        return uid;
    }

    public String getMac() {
        return mac;
    }

    public String getType() {
        return type;
    }

    public String getColorType() {
        return colorType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsBelong() {
        return isBelong;
    }

    public void setIsBelong(int isBelong) {
        this.isBelong = isBelong;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * battery has a setter but no getter here; it still travels through the Parcel.
     */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSplash() {
        return splash;
    }

    public void setSplash(int splash) {
        this.splash = splash;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }
}
