package com.renvevex.zhyl.domain;

/**
 * A collected shop or goods entry. Every field is a String; star is a decimal string. isSelect
 * marks the row for deletion in the collection list.
 */
public class ShopBean {

    private String id;
    private String comCount;
    private String userId;
    private String curl;
    private String svalue;
    private String drumbeatingPic;
    private String star;
    private String price;
    private String showType;
    private boolean isSelect;

    public ShopBean() {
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getSvalue() {
        return svalue;
    }

    public void setSvalue(String svalue) {
        this.svalue = svalue;
    }

    public String getDrumbeatingPic() {
        return drumbeatingPic;
    }

    public void setDrumbeatingPic(String drumbeatingPic) {
        this.drumbeatingPic = drumbeatingPic;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
