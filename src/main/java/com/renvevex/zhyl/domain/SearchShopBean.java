package com.renvevex.zhyl.domain;

/**
 * One shop in the search results. Every field is a String; star is a decimal string.
 */
public class SearchShopBean {

    private String id;
    private String name;
    private String address;
    private String drumbeatingPic;
    private String businessHours;
    private String wordsSynopsis;
    private String linkman;
    private String tel;
    private String customServiceTel;
    private String isCheck;
    private String passCheckDate;
    private String remarks;
    private String star;
    private String showinfotype;
    private String price;
    private String comCount;

    public SearchShopBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDrumbeatingPic() {
        return drumbeatingPic;
    }

    public void setDrumbeatingPic(String drumbeatingPic) {
        this.drumbeatingPic = drumbeatingPic;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public void setWordsSynopsis(String wordsSynopsis) {
        this.wordsSynopsis = wordsSynopsis;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCustomServiceTel(String customServiceTel) {
        this.customServiceTel = customServiceTel;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public void setPassCheckDate(String passCheckDate) {
        this.passCheckDate = passCheckDate;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setShowinfotype(String showinfotype) {
        this.showinfotype = showinfotype;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getComCount() {
        return comCount;
    }

    public void setComCount(String comCount) {
        this.comCount = comCount;
    }
}
