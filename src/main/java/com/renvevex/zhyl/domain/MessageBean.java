package com.renvevex.zhyl.domain;

/**
 * One message in the new-message list. Every field is a String; atime holds only the date part.
 */
public class MessageBean {

    private String id;
    private String wid;
    private String title;
    private String contents;
    private String atransactor;
    private String ifChange;
    private String infoType;
    private String brief;
    private String atime;

    public MessageBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getAtransactor() {
        return atransactor;
    }

    public void setAtransactor(String atransactor) {
        this.atransactor = atransactor;
    }

    public void setIfChange(String ifChange) {
        this.ifChange = ifChange;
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

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }
}
