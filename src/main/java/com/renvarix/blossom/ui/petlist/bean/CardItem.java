/*
 * Immutable holder: the constructor sets all nine fields and only getters follow, so a card's
 * contents cannot change after it is built, and an edited pet needs a new CardItem.
 */
package com.renvarix.blossom.ui.petlist.bean;

/**
 * One pet card of CardPagerAdapter.
 */
public class CardItem {
    private String name;
    private String photo;
    private String sex;
    private String pzName;
    private String csrq;
    private String color;
    private int height;
    private String ym;
    private String jy;

    /**
     * Arguments come in field order: name, photo, sex, pzName, csrq, color, height, ym, jy; all
     * except height are Strings, so two swapped arguments still compile.
     */
    public CardItem(String name, String photo, String sex, String pzName, String csrq, String color,
                    int height, String ym, String jy) {
        this.name = name;
        this.photo = photo;
        this.sex = sex;
        this.pzName = pzName;
        this.csrq = csrq;
        this.color = color;
        this.height = height;
        this.ym = ym;
        this.jy = jy;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSex() {
        return sex;
    }

    public String getPzName() {
        return pzName;
    }

    public String getCsrq() {
        return csrq;
    }

    public String getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }

    public String getYm() {
        return ym;
    }

    public String getJy() {
        return jy;
    }
}
