/*
 * Stores one LitePal row per conversation per participant, so a user's conversation list is the
 * set of rows whose userEid is that user's eid. Each row also holds a summary of the latest
 * message (lastTime, fp, content, contentType) and a display name and avatar. Because a C2C chat
 * is two mirrored rows sharing a sessionId, a change meant for both sides has to be written to
 * both rows.
 */
package com.renvarix.blossom.db;

import org.litepal.crud.LitePalSupport;

/**
 * One conversation as seen by one participant (userEid); a C2C conversation is stored as two
 * mirrored rows under the same sessionId.
 */
public class Session extends LitePalSupport {

    /**
     * Not unique on its own: the two mirrored rows share it, and only sessionId together with
     * userEid picks out a single row.
     */
    private String sessionId;
    /** "C2C" or "GROUP" */
    private String msgType;
    /** eid of the other participant */
    private String toId;
    /** eid of the owner of this row */
    private String userEid;
    /**
     * Time of the latest message; with fp, content and contentType it describes that one message,
     * so the four belong together when updated.
     */
    private long lastTime;
    private String fp;
    private String content;
    private String contentType;
    private String nickName;
    private String headPic;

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

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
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

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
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
}
