/*
 * A serializable holder for one service or goods entry: shop name and phone, counts, price, image,
 * discount details, distance and a star value. Every field is a String with a plain getter and
 * setter, so any parsing or formatting of numbers, flags or times is left to the code that fills
 * or reads the bean, and any field never set stays null.
 */
package com.renvevex.zhyl.domain;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances travel whole, for example in a Bundle or Intent extra;
 * every field is a String, which Java can serialize.
 */
public class ServiceBean implements Serializable {
	private String id;
	private String goodsTypeID;
	private String businessesId;
	private String shopName;
	private String tel; 
	private String comCount;
	private String conCount;
	private String youhuiId;
	
	/**
	 * The distance field read here is declared further down with goodsName, since fields and
	 * accessors are interleaved in no fixed order.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getYouhuiId() {
		return youhuiId;
	}

	public void setYouhuiId(String youhuiId) {
		this.youhuiId = youhuiId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	/**
	 * The name saddresee is used as it stands by its getter and setter below.
	 */
	private String saddresee;
	
	public String getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	/**
	 * Kept as a String rather than a boolean, so callers compare it against whatever text the data
	 * source sends.
	 */
	private String isCollection;
	
	public String getSaddresee() {
		return saddresee;
	}

	public void setSaddresee(String saddresee) {
		this.saddresee = saddresee;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	private String goodsName;
	/**
	 * Distance is held as text, so a caller wanting to sort or compare must parse it first.
	 */
	private String distance;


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
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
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

	public String getDiscountTime() {
		return discountTime;
	}

	public void setDiscountTime(String discountTime) {
		this.discountTime = discountTime;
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
	
	/**
	 * These fields back the goods detail, price, check and discount accessors above; price,
	 * checkTime and discountTime are raw strings with no format enforced here.
	 */
	private String detailName;
	private String goodsInfo;
	private String price;
	private String img;
	private String remark;
	private String ischeck;
	private String checkTime;
	private String isDiscount;
	private String discountInfo;
	private String discountTime;
	private String discountType;
	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	/**
	 * Star is text as well, so no range is checked.
	 */
	private String star;
}
