/*
 * Static helpers for the chat screens. Two turn a millisecond timestamp into display text, one
 * adds a morning or afternoon word to a formatted time, and one puts text on the system clipboard.
 * The date helpers compare against the device's current time, choosing a branch by year and day of
 * year. They read localized words from the application's string resources, so the application
 * instance must exist before they are called.
 */
package com.gallerex.thridparty.im.Data;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;

import com.gallerex.common.AppSettings;
import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ImTimeUtils {
    /* 将消息时间格式化为显示用的字符串,规则：
     * 同一天：距离现在的时间超过1h显示为"xx小时"
     *       1h~1min显示为"xx分钟"
     *       1min以内显示为"xx秒"
     *       如果当前日期减一天后 == 消息发送年份和日期 则显示为：”昨天 HH:mm"
     *       其他情况，当年显示 “MM/dd HH:mm”
     *       非当年 "yyyy/MM/dd HH:mm"
     * */
    public static String formatChatTime(long milliseconds) {
        // Stays empty if any step throws, since the catch below swallows the exception and the
        // caller gets an empty string.
        String ret = "";
        try {
            String finalDateString = "";
            Date msgate = new Date(milliseconds);
            Date today = new Date();
            // Yesterday is exactly 24 hours before now; its year and day of year decide the 昨天
            // branch.
            Date yesterday = new Date(today.getTime() - 24*60*60*1000l);

            // The pattern gives the year and the day of year joined by a dash, so splitting on '-'
            // yields two integers. Comparing both keeps day 1 of one year from matching day 1 of
            // another.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-D");
            String msgTime = sdf.format(msgate);
            String curTime = sdf.format(today);
            String yesdayTime = sdf.format(yesterday);


            String[] msgYearDay = msgTime.split("-");
            String[] todayYearDay = curTime.split("-");
            String[] yesterdayYearDay = yesdayTime.split("-");
            int msgYear = Integer.parseInt(msgYearDay[0]);
            int msgDay = Integer.parseInt(msgYearDay[1]);
            int todayYear = Integer.parseInt(todayYearDay[0]);
            int todayDay = Integer.parseInt(todayYearDay[1]);
            int yesterdayYear = Integer.parseInt(yesterdayYearDay[0]);
            int yesterdayDay = Integer.parseInt(yesterdayYearDay[1]);
            // 同一年同一天直接显示小时、分钟或秒
            if(todayYear == msgYear && todayDay == msgDay) {
                // Example: a message 2 h 10 min old gives diff 7,800,000 ms, minutes 130 and hours
                // 2, so the hours branch prints "2" plus the hour unit. A message 45 s old gives
                // minutes 0 and prints "45" plus the seconds unit.
                long diff = today.getTime() - msgate.getTime();
                long minutes = diff / (1000 * 60);
                long hours = diff / (1000 * 60 * 60);
                if(minutes < 1) {
                    ret = diff % (1000 * 60) / 1000 + BaseApplication.getInstance().getString(R.string.im_time_unit_sec);
                }
                else if((minutes > 0) && (hours < 1)) {
                    ret = minutes + BaseApplication.getInstance().getString(R.string.im_time_unit_min);
                }
                else {
                    ret = hours + BaseApplication.getInstance().getString(R.string.im_time_unit_hour);
                }

            }
            else if(yesterdayYear == msgYear && yesterdayDay == msgDay) {// 今天减一天后与消息年份、日期相等，显示为：昨天 HH:mm
                sdf = new SimpleDateFormat(BaseApplication.getInstance().getString(R.string.im_time_unit_yesterday) + "HH:mm");
                finalDateString = sdf.format(msgate);
                ret = finalDateString;
            }
            else {
                // 同一年显示 MM/dd HH:mm
                if(todayYear == msgYear) {
                    // Older messages show month/day and time within the current year, and the full
                    // year otherwise.
                    sdf = new SimpleDateFormat("MM/dd HH:mm");
                    finalDateString = sdf.format(msgate);
                    ret = finalDateString;
                }
                else {// 不同一年显示 yyyy/MM/dd HH:mm
                    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    finalDateString = sdf.format(msgate);
                    ret = finalDateString;
                }
            }
        }
        catch (Exception e) {
            // 解析异常时返回空字符串
        }

        return ret;
    }

    /*格式化时间，并加上上午（morning）或下午（afternoon）的文字
        pattern为时间格式     */
    public static String formatTimeWithPeriod(long date, String pattern) {
        // AM_PM is 0 for AM. In the China region the morning or afternoon word comes before the
        // formatted time and elsewhere after it, separated by one space, e.g. "9:30" becomes word
        // + " 9:30" or "9:30 " + word.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(date);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String timeToshow = format.format(date);
        if(ca.get(Calendar.AM_PM) == 0) {//上午
            return AppSettings.getRegion2().isChina()
                    ? ForexApplication.getInstance2().getString(R.string.im_morning)+" " + timeToshow : timeToshow+ " " + ForexApplication.getInstance2().getString(R.string.im_morning);
        }
        else {
            return AppSettings.getRegion2().isChina()
                    ? ForexApplication.getInstance2().getString(R.string.im_afternoon)+" " + timeToshow : timeToshow + " " + ForexApplication.getInstance2().getString(R.string.im_afternoon);
        }

    }

    // 按与今天相差的天数选择格式，格式为空时使用默认格式或文字
    public static String formatRelativeDate(long milliseconds, String todayFormat, String yestodayFromat, String yesterday2yestodayFormat, String pastYearFormat, boolean chinese) {
        // Branches are checked in order: another calendar year, more than 5 days earlier, 2 to 5
        // days earlier, any other different day, then the same day. A null or empty format picks
        // that branch's fallback.
        String ret = "";
        String defFormat = chinese ? "yyyy-MM-dd" : "MM-dd-yyyy";
        Calendar today = Calendar.getInstance();
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(milliseconds);
        Date date = ca.getTime();
        // Days are compared by day of year, which works only because the year check comes first.
        int todayOfTheYear = today.get(Calendar.DAY_OF_YEAR);
        int otherDayOfTheYear = ca.get(Calendar.DAY_OF_YEAR);
        if(today.get(Calendar.YEAR) != ca.get(Calendar.YEAR)) {
            if(pastYearFormat==null || pastYearFormat.length() == 0)
            {
                SimpleDateFormat sdf = new SimpleDateFormat(defFormat);
                ret = sdf.format(date);
            }
            else {
                SimpleDateFormat sdf = new SimpleDateFormat(pastYearFormat);
                ret = sdf.format(date);
            }
        }
        else if((todayOfTheYear - otherDayOfTheYear) > 5) {
            // Example: today is day 100 and the message is on day 90, a difference of 10, so this
            // branch formats with the given pattern or with "MM-dd".
            if(yesterday2yestodayFormat==null || yesterday2yestodayFormat.length() == 0)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                ret = sdf.format(date);
            }
            else {
                SimpleDateFormat sdf = new SimpleDateFormat(yesterday2yestodayFormat);
                ret = sdf.format(date);
            }
        }
        else if((todayOfTheYear - otherDayOfTheYear) > 1 && (todayOfTheYear - otherDayOfTheYear) <= 5) {
            // Here a null or empty format yields "MM-dd". Any non-empty format is not used as a
            // pattern; it only switches the output to the weekday name.
            if(yesterday2yestodayFormat==null || yesterday2yestodayFormat.length() == 0)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                ret = sdf.format(date);
            }
            else {
                String[] currentWeekStringsCN = new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
                String[] currentWeekStringsEN = new String[]{"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
                // arrays from Sunday; Wednesday, 4, maps to index 3.
                int dayOfTheWeek = ca.get(Calendar.DAY_OF_WEEK) - 1;
                if(dayOfTheWeek < 0)
                    dayOfTheWeek = 0;
                ret = chinese ? currentWeekStringsCN[dayOfTheWeek] : currentWeekStringsEN[dayOfTheWeek];
            }
        }
        else if(todayOfTheYear != otherDayOfTheYear) {
            // Reached for a difference of 1, the day before today.
            if(yestodayFromat==null || yestodayFromat.length() == 0)
            {
                ret = BaseApplication.getInstance().getString(R.string.im_msg_time_yesterday);
            }
            else {
                SimpleDateFormat sdf = new SimpleDateFormat(yestodayFromat);
                ret = sdf.format(date);
            }
        }
        else {
            if(todayFormat==null || todayFormat.length() == 0)
            {
                ret = BaseApplication.getInstance().getString(R.string.im_msg_time_today);
            }
            else {
                SimpleDateFormat sdf = new SimpleDateFormat(todayFormat);
                ret = sdf.format(date);
            }
        }

        return ret;
    }

    public static void copyToClipboard(String content) {
        // API levels below 11 use the older text ClipboardManager; newer ones store a plain-text
        // ClipData as the primary clip.
        if (Build.VERSION.SDK_INT < 11)
        {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);

        }
        else
        {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("FDT Copy", content);
            cm.setPrimaryClip(clip);
        }
    }
}
