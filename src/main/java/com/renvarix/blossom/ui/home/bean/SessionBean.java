/*
 * A plain mutable holder: each of its ten fields has a getter and a setter and no logic, so
 * callers fill a row field by field and may change it in place later.
 */
package com.renvarix.blossom.ui.home.bean;

/**
 * One row of the session list: a stored Session with its count of unread messages.
 */
public class SessionBean {
    private String sessionId;
    private String msgType;
    private String userEid;
    /**
     * Held as a long, so it can take an epoch-millisecond value without overflow.
     */
    private long lastTime;
    private String content;
    private String contentType;
    private String nickName;
    private String headPic;
    private String fp;
    /**
     * Starts at 0 until set, so a fresh row counts as having no unread messages.
     */
    private int count;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUserEid() {
        return userEid;
    }

    public void setUserEid(String userEid) {
        this.userEid = userEid;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public int getCount() {
        return count;
    }

    /**
     * No check is made, so any value, negative included, is stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
