package com.renvarix.blossom.bean;

/**
 * The order being paid, kept while WeChat Pay runs so the result screen can show it. price is in
 * cents.
 */
public class PayInfo {

    private static final PayInfo INSTANCE = new PayInfo();

    private String orderNum = "";
    private String price = "";

    public static PayInfo getInstance() {
        return INSTANCE;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
