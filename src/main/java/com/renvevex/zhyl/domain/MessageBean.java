package com.renvevex.zhyl.domain;

/**
 * One message in the new-message list: a notice with its sender's wid and contents; atime holds
 * only the date part.
 */
public class MessageBean extends NewsBean {

    private String wid;
    private String contents;

    public MessageBean() {
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
