/*
 * Holds one search result as plain string fields with accessors. The fields cover ids, names,
 * descriptive text, price and image, a check flag and time, two counts, distance, discount data, a
 * remark and a star value. All values, numeric ones included, are stored and returned exactly as
 * set, with no parsing or checks. Being Serializable lets an instance travel in an Intent or
 * Bundle extra.
 */
package com.renvevex.zhyl.domain;

import java.io.Serializable;

public class SearchGoodBean implements Serializable {

    private String id;
    private String businessesId;
    private String goodsTypeID;
    private String goodsName;
    private String detailName;
    private String goodsInfo;
    private String price;
    private String img;
    /**
     * Capitalised unlike its siblings; its accessors are getIscheck and setIscheck.
     */
    private String Ischeck;
    private String checkTime;
    /**
     * Counts are strings, so comparing them needs parsing first: as text, "9" sorts after "12".
     */
    private String comCount;
    private String conCount;
    /**
     * May be null or empty; no default is filled in here.
     */
    private String distance;
    private String discountInfo;
    private String isDiscount;
    private String discountTime;
    private String remark;
    private String discountType;
    /**
     * A string as well, so parsing it, for example "4.5" to a float, is left to whoever reads the
     * bean.
     */
    private String star;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDiscountTime() {
        return discountTime;
    }

    public void setDiscountTime(String discountTime) {
        this.discountTime = discountTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComCount() {
        return comCount;
    }

    public void setComCount(String comCount) {
        this.comCount = comCount;
    }

    public String getConCount() {
        return conCount;
    }

    public void setConCount(String conCount) {
        this.conCount = conCount;
    }

    public String getBusinessesId() {
        return businessesId;
    }

    public void setBusinessesId(String businessesId) {
        this.businessesId = businessesId;
    }

    public String getGoodsTypeID() {
        return goodsTypeID;
    }

    public void setGoodsTypeID(String goodsTypeID) {
        this.goodsTypeID = goodsTypeID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIscheck() {
        return Ischeck;
    }

    /**
     * The parameter differs from the field only by case, so the field is assigned without this.
     */
    public void setIscheck(String ischeck) {
        Ischeck = ischeck;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
