/*
 * Holds one award record as Gson fills it from JSON, plus a sign and timestamp set afterwards
 * through setters. The int constants are the codes that AwardAdapter switches on, one set for
 * return state and one for award type. isReturn is the only JSON-mapped field with a setter; the
 * adapter uses it to hide the return button after a return.
 */
package com.sylavik.sdk.data;

import com.google.gson.annotations.SerializedName;

public class Award {

    @SerializedName("id")
    private String orderId;

    @SerializedName("givingFacebookId")
    private String giverFbuserId;

    @SerializedName("givingFacebookName")
    private String giverFbuserName;

    @SerializedName("giftId")
    private String mAwardId;

    @SerializedName("giftInfo")
    private String mAwardMsg;

    @SerializedName("giftName")
    private String mAwardDetail;

    @SerializedName("stone")
    private int stone;

    @SerializedName("giftType")
    private int mAwardType;

    @SerializedName("createTimeStr")
    private String createTime;

    /**
     * Expected to hold CANNOT_RETURN, CAN_RETURN or OTHER; AwardAdapter shows the return button
     * only for CAN_RETURN.
     */
    @SerializedName("isReturn")
    private int isReturn;

    /**
     * Raw status from JSON, read through isAwardStatus.
     */
    @SerializedName("giftStatus")
    private int mAwardStatus;

    // 签名和时间戳
    private String sign;
    /**
     * These two fields have no SerializedName, so Gson uses the field names sign and timestamp as
     * keys if they appear in the JSON.
     */
    private String timestamp;

    public static final int CANNOT_RETURN = 0;
    public static final int CAN_RETURN = 1;
    public static final int OTHER = 2;

    /**
     * Type codes returned by getAwardType. AwardAdapter gives AWARD_RETURN the same icon as
     * AWARD_GIFT, and shows AWARD_INVITE entries one at a time.
     */
    public static final int AWARD_SHARE = 1;
    public static final int AWARD_GIFT = 2;
    public static final int AWARD_RETURN = 3;
    public static final int AWARD_INVITE = 4;

    public String getOrderId() {
        return orderId;
    }

    public String getGiverFbuserId() {
        return giverFbuserId;
    }

    public String getGiverFbuserName() {
        return giverFbuserName;
    }

    public String getAwardId() {
        return mAwardId;
    }

    public String getAwardMsg() {
        return mAwardMsg;
    }

    public String getAwardDetail() {
        return mAwardDetail;
    }

    public int getStone() {
        return stone;
    }

    public int getAwardType() {
        return mAwardType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setIsReturn(int isReturn) {
        this.isReturn = isReturn;
    }

    public int getIsReturn() {
        return isReturn;
    }

    /**
     * Returns true only for status 1. Any other value gives false, including 0, which is the
     * default when the JSON omits the key.
     */
    public boolean isAwardStatus() {
        if (1 == mAwardStatus) {
            return true;
        } else {
            return false;
        }
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "Award [orderId=" + orderId + ", giverFbuserId=" + giverFbuserId + ", giverFbuserName="
                + giverFbuserName + ", mAwardId=" + mAwardId + ", mAwardMsg=" + mAwardMsg + ", mAwardDetail="
                + mAwardDetail + ", stone=" + stone + ", mAwardType=" + mAwardType + ", createTime=" + createTime + ", "
                + "isReturn=" + isReturn + ", mAwardStatus=" + mAwardStatus + ", sign=" + sign + ", timestamp=" +
                timestamp + "]";
    }

}
