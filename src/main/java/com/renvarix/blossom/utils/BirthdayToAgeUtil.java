/*
 * Turns a yyyy-MM-dd birth date into an age in years with one decimal place followed by 岁,
 * measured against the device's current time.
 */
package com.renvarix.blossom.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>
 * Description:将生日日期转化为年龄
 */
public class BirthdayToAgeUtil {

    public static String birthdayToAge(String birthday) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date creatDateTime = null;
        try {
            creatDateTime = formatter.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
            // No birthday to count from: no age.
            return "";
        }
        Date curDate = new Date(System.currentTimeMillis());
        GregorianCalendar gc = new GregorianCalendar();
        GregorianCalendar curre = new GregorianCalendar();
        gc.setTime(creatDateTime);
        curre.setTime(curDate);
        //两个日期间的间隔天数
        double time = (curre.getTimeInMillis() - gc.getTimeInMillis()) / (1000 * 3600 * 24);
        // Dividing by 365 ignores leap days. For example, 4000 days gives 10.96, which "0.0"
        // formats as "11.0岁". A date in the future gives a negative age.
        double ageLong = time / 365;//整数部分即年，小数部分乘以365即天数
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(ageLong) + "岁";

    }

}
