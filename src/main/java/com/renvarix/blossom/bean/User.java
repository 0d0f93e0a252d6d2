/*
 * Holds the signed-in user's profile as one process-wide object. getInstance returns the same
 * instance every time, and the setters overwrite fields in place, so a value written by one screen
 * is what every other caller reads afterwards.
 */
package com.renvarix.blossom.bean;

/**
 * The logged-in user, one shared instance for the whole app. UserUtil.setUser fills it after a
 * login; an empty token means nobody is logged in.
 */
public class User {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final User INSTANCE = new User();

    private int id;
    private String eid = "";
    /**
     * Set to "" rather than null, like the other String fields, so callers can compare or
     * concatenate it before the first login without a null check.
     */
    private String token = "";
    private String nickName = "";
    private String headPic = "";
    private String signature = "";
    private String telephone = "";
    /**
     * The int fields hold 0 until a setter runs, so 0 cannot be told apart from a value that was
     * never filled.
     */
    private int sex;
    private int activeDegree;

    public static User getInstance() {
        return INSTANCE;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getActiveDegree() {
        return activeDegree;
    }

    public void setActiveDegree(int activeDegree) {
        this.activeDegree = activeDegree;
    }
}
