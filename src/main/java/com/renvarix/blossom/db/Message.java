/*
 * Describes one chat message row that LitePal persists, since the class extends LitePalSupport and
 * each column is a private field with a get/set pair. The same object also carries display data
 * (image width and height, upload progress) that the chat list changes in place. For example,
 * updateUploadProgress finds a message by cFp, sets its process and redraws that item.
 */
package com.renvarix.blossom.db;

import org.litepal.crud.LitePalSupport;

/**
 * One chat message. sendFlag: 1 own image being uploaded, 2 own text, 3 received from the server.
 * content is the text, or the local path of an image.
 */
public class Message extends LitePalSupport {

    /**
     * Kept beside cFp as a separate column; nothing in this class keeps the two fingerprints in
     * step.
     */
    private String fp;
    /** client fingerprint; Kotlin code reads the field, Java-style code the get/set pair */
    public String cFp;
    private int sendFlag;
    private long time;
    private int readFlag;
    /**
     * Links the message to the Session rows with the same sessionId through that shared key; there
     * is no database relation between the classes.
     */
    private String sessionId;
    private String content;
    /** "text" or "image" */
    private String contentType;
    private String fromId;
    private String toId;
    /**
     * The sender's id, nickname and avatar are stored on each row, so a message keeps the profile
     * values it was saved with.
     */
    private int fromUserId;
    private String fromNickName;
    private String fromHeadPic;
    /**
     * Image size, matching w and h of MessageBean.DataBean; both stay 0 for text messages unless
     * something sets them.
     */
    private float width;
    private float height;
    /** upload progress 0-100 */
    private int process;

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public String getcFp() {
        return cFp;
    }

    public void setcFp(String cFp) {
        this.cFp = cFp;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromHeadPic() {
        return fromHeadPic;
    }

    public void setFromHeadPic(String fromHeadPic) {
        this.fromHeadPic = fromHeadPic;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }
}
