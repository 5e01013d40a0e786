package com.renvevex.zhyl.domain;

/**
 * One discount coupon. Every field is a String, including value, switchValue and the counts,
 * so callers parse them. isSelected is the local choice on the buy page and is not sent anywhere.
 */
public class YouhuiQuanBean {

    private String id;
    private String shopId;
    private String discountNote;
    private String count;
    private String value;
    private String switchValue;
    private String discountType;
    private String startTime;
    private String endTime;
    private String remarks;
    private String modifyTime;
    private String discountStatus;
    private String comsumeCount;
    private String shopName;
    private String uinfoid;
    private String potrait;
    private String isuse;
    private String ucid;
    private String expired;
    private boolean isSelected;

    public YouhuiQuanBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setDiscountNote(String discountNote) {
        this.discountNote = discountNote;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSwitchValue() {
        return switchValue;
    }

    public void setSwitchValue(String switchValue) {
        this.switchValue = switchValue;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setDiscountStatus(String discountStatus) {
        this.discountStatus = discountStatus;
    }

    public String getComsumeCount() {
        return comsumeCount;
    }

    public void setComsumeCount(String comsumeCount) {
        this.comsumeCount = comsumeCount;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setUinfoid(String uinfoid) {
        this.uinfoid = uinfoid;
    }

    public String getPotrait() {
        return potrait;
    }

    public void setPotrait(String potrait) {
        this.potrait = potrait;
    }

    public String getIsuse() {
        return isuse;
    }

    public void setIsuse(String isuse) {
        this.isuse = isuse;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
