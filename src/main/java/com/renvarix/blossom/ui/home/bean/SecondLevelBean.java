package com.renvarix.blossom.ui.home.bean;

/**
 * One second-level comment (a reply under a comment), as shown by VerticalCommentLayout and
 * CommentDialogAdapter. isLike and isReply are 0 or 1.
 */
public class SecondLevelBean {

    private int isLike;
    private int likeCount;
    private String content;
    private String userName;
    private String headImg;
    private int isReply;
    private String replyUserName;
    private String replyUserId;

    public int getIsLike() {
        return isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getIsReply() {
        return isReply;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getReplyUserId() {
        return replyUserId;
    }
}
