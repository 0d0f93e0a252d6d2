package com.renvarix.blossom.ui.petlist.bean;

/**
 * One row of the breed list: a letter header or a name, told apart by mType.
 */
public class Contact {
    private String mName;
    private int mType;

    public Contact(String name, int type) {
        mName = name;
        mType = type;
    }

    public String getmName() {
        return mName;
    }

    public int getmType() {
        return mType;
    }
}
