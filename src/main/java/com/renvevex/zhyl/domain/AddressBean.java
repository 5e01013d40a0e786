package com.renvevex.zhyl.domain;

import java.io.Serializable;

/**
 * One delivery address of the user. Every field is a String; status "1" marks the default
 * address. It is Serializable because it is handed back and forth in an Intent.
 */
public class AddressBean implements Serializable {

    private String id;
    private String userId;
    private String name;
    private String address;
    private String tel;
    private String remarks;
    private String status;

    public AddressBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
