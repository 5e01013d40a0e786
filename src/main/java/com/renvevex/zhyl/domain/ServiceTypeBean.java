package com.renvevex.zhyl.domain;

/**
 * One service type, shown as a tab title on the service page.
 */
public class ServiceTypeBean {

    private String id;
    private String typeName;
    private String remarks;

    public ServiceTypeBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
