/*
 * Holds one news entry as plain string fields with getters and setters. It has no validation,
 * conversion or behaviour of its own, so values such as atime and ifChange stay in whatever form
 * they were set with.
 */
package com.renvevex.zhyl.domain;

public class NewsBean {

    private String id;
    private String title;
    private String url;
    private String atransactor;
    private String atime;
    private String ifChange;
    private String infoType;
    private String brief;

    /**
     * Leaves every field null until setters run.
     */
    public NewsBean() {
    }

    /**
     * Sets only the title; id, url and every other field stay null, so callers reading them must
     * handle null.
     */
    public NewsBean(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAtransactor() {
        return atransactor;
    }

    public void setAtransactor(String atransactor) {
        this.atransactor = atransactor;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }

    public String getIfChange() {
        return ifChange;
    }

    public void setIfChange(String ifChange) {
        this.ifChange = ifChange;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
