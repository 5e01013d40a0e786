/*
 * Carries one order as a flat set of string fields: the item and its details, amounts, dates,
 * statuses, after-sale data, delivery contact, image, discount data, shop name and a coupon id.
 * Every value, prices and counts included, is kept as text. Any arithmetic or date handling is
 * left to the caller, and nothing is checked or normalised on set. Implementing Serializable lets
 * an instance go into an Intent or Bundle extra, and every field is a String, which is
 * serializable itself.
 */
package com.renvevex.zhyl.domain;

import java.io.Serializable;

public class OrderBean implements Serializable{

    /**
     * id belongs to this order, while the fields ending in Id hold other records' ids as opaque
     * strings; nothing here checks that they match anything.
     */
    private String id;
    private String waresInfoId;
    private String userInfoId;
    private String waresName;
    private String waresInfo;
    /**
     * price, count and freight are plain strings, so a total must parse them first: "12.50" + "2"
     * would concatenate to "12.502" rather than add.
     */
    private String price;
    private String count;
    private String freight;
    /**
     * Dates are raw strings; no format is enforced or parsed here.
     */
    private String orderDate;
    /**
     * Statuses are strings, so code that tests them must use equals against the exact expected
     * text, not ==.
     */
    private String orderStatus;
    private String paymentDate;
    private String remarks;
    private String shopInfoId;
    private String saleStatus;
    private String salesReason;
    private String salesService;
    private String salesDate;
    private String servicesDate;
    /**
     * Delivery fields are free text; recipientTel is not validated as a phone number.
     */
    private String address;
    private String consignee;
    private String recipientTel;
    private String img;
    private String isDiscount;//是否有套餐优惠
    private String discountInfo;
    private String gPrice;
    private String shopName;
    /**
     * Like every field here, this stays null until its setter runs.
     */
    private String youhuiQuanId;

    public String getYouhuiQuanId() {
        return youhuiQuanId;
    }

    public void setYouhuiQuanId(String youhuiQuanId) {
        this.youhuiQuanId = youhuiQuanId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    /**
     * The accessors keep the field's lowercase g, as getgPrice and setgPrice, so getter-based bean
     * introspection reports the property as gPrice.
     */
    public String getgPrice() {
        return gPrice;
    }

    public void setgPrice(String gPrice) {
        this.gPrice = gPrice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWaresInfoId() {
        return waresInfoId;
    }

    public void setWaresInfoId(String waresInfoId) {
        this.waresInfoId = waresInfoId;
    }

    public String getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(String userInfoId) {
        this.userInfoId = userInfoId;
    }

    public String getWaresName() {
        return waresName;
    }

    public void setWaresName(String waresName) {
        this.waresName = waresName;
    }

    public String getWaresInfo() {
        return waresInfo;
    }

    public void setWaresInfo(String waresInfo) {
        this.waresInfo = waresInfo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(String shopInfoId) {
        this.shopInfoId = shopInfoId;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }

    public String getSalesReason() {
        return salesReason;
    }

    public void setSalesReason(String salesReason) {
        this.salesReason = salesReason;
    }

    public String getSalesService() {
        return salesService;
    }

    public void setSalesService(String salesService) {
        this.salesService = salesService;
    }

    public String getSalesDate() {
        return salesDate;
    }

    public void setSalesDate(String salesDate) {
        this.salesDate = salesDate;
    }

    public String getServicesDate() {
        return servicesDate;
    }

    public void setServicesDate(String servicesDate) {
        this.servicesDate = servicesDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getRecipientTel() {
        return recipientTel;
    }

    public void setRecipientTel(String recipientTel) {
        this.recipientTel = recipientTel;
    }
}
