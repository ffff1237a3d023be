/*
 * Formats stock data for Android TextViews: it normalises codes with or without an SH/SZ prefix,
 * classifies codes by prefix, joins code lists with commas, scales large numbers into 万/亿 units,
 * and turns timestamps into relative-age text. Most setters share one pattern: skip a null view,
 * show "-" or another placeholder in gray when tingpai is 1, and otherwise format the number and
 * choose red, green or gray from the sign that compareTo reports. compareTo returns exactly -1, 0
 * or 1, so those three switch cases cover every outcome. The only shared state is the static date
 * formatters, which use the device's default time zone.
 */
package com.fenneno.app.utils;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.fenneno.app.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Beta;
import javax.annotation.Stable;

import service.dzh.model.Stock;

@Beta  //基础工具
public class StockUtil {

    /**
     * DF is not read anywhere in this class. The two formatters below are shared by setShortTime
     * and setShortDateTime. No zone is set on them, so they format in the device's default time
     * zone.
     */
    static SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    final static SimpleDateFormat DF_TIME_SHORT = new SimpleDateFormat("HH:mm");
    final static SimpleDateFormat DF_DATE_TIME_SHORT = new SimpleDateFormat("MM/dd HH:mm");

    @Stable
    public static String withPrefixCode(String code) {
        // The prefix check is case-sensitive. A code starting with "6" gets "SH" and any other
        // code, including an empty string, gets "SZ". For example, "600000" becomes "SH600000" and
        // "000001" becomes "SZ000001".
        if (!(code.startsWith("SH") || code.startsWith("SZ"))) {
            if (code.startsWith("6"))
                code = "SH" + code;
            else
                code = "SZ" + code;
        }
        return code;
    }

    @Stable
    public static String noPrefixCode(String code) {
        // Removes only the first two characters. "SH600000" becomes "600000", and a code without
        // the prefix is returned unchanged.
        if (code.startsWith("SH") || code.startsWith("SZ")) {
            return code.substring(2);
        }
        return code;
    }

    public static String getDuration(String strDate) {
        String duration = "";
        try {
            // Turning the ISO "T" separator into a space and keeping the first 19 characters drops
            // fractional seconds and any zone suffix. A string shorter than 19 characters throws
            // StringIndexOutOfBoundsException, which the ParseException catch does not handle.
            strDate = strDate.replace("T", " ").substring(0, 19);
            // The text is parsed as UTC.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = df.parse(strDate);
            duration = getDuration(date);
        } catch (ParseException e) {
            // On a parse failure the method returns the empty string set above.
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Picks the largest unit that fits and uses integer division, so values are truncated. For
     * example, 90 minutes is 5,400,000 ms, which lands in the hour branch as 1小时前, and 10 days
     * lands in the week branch as 1周前. Ages of 28 days or more print the date itself.
     */
    public static String getDuration(Date date) {
        String duration;
        Date now = new Date();
        if (date == null) {
            duration = "";
        } else {
            // Any result under one minute, including a negative one, takes the seconds branch.
            long it = now.getTime() - date.getTime();
            // Every threshold up to a week fits in int arithmetic. The week bound needs the L
            // suffix, because 28*24*60*60*1000 is 2,419,200,000, which is above Integer.MAX_VALUE.
            if (it < 60 * 1000) {
                // 秒前
                duration = it / 1000 + "秒前";
            } else if (it < 60 * 60 * 1000) {
                // 分钟
                it = it / 1000 / 60;
                duration = it + "分钟前";
            } else if (it < 24 * 60 * 60 * 1000) {
                // 小时
                it = it / (60 * 60 * 1000);
                duration = it + "小时前";
            } else if (it < 7 * 24 * 60 * 60 * 1000) {
                // 天
                it = it / (24 * 60 * 60 * 1000);

                duration = it + "天前";
            } else if (it < 28 * 24 * 60 * 60 * 1000L) {
                // 周
                it = it / (7 * 24 * 60 * 60 * 1000);
                duration = it + "周前";

            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The absolute date is rendered in the fixed GMT+08:00 zone, whatever the device
                // zone is.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                duration = sdf.format(date);
            }
        }
        return duration;
    }


    /**
     * 数字替换特殊文本字符颜色
     *
     * @param tv
     * @param text
     * @param val
     * @param color
     */
    public static final void setText(TextView tv, String  text, String val,
                                     int color) {
        // text must contain '#', or indexOf returns -1 and substring throws. Only the first '#' is
        // replaced; later ones are kept as literal text. For example, "Up # today" with val "3"
        // shows "Up 3 today", with only "3" coloured.
        int idx = text.indexOf("#");
        String s = text.substring(0, idx);
        String e = text.substring(idx + 1);
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        ssb.append(val);
        // The span covers just the inserted val, from the end of the prefix to the prefix length
        // plus val's length. EXCLUSIVE_EXCLUSIVE stops the colour from spreading to the suffix
        // appended next.
        ssb.setSpan(new ForegroundColorSpan(color), s.length(), s.length()
                + val.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(e);
        tv.setText(ssb);
    }


    /**
     * **********************数字运算*****************************
     */
    /**
     * 将double格式化为指定小数位的String，方便书写。
     *
     * @param sum
     * @param tail
     * @return 格式化后的字符串
     */
    public static String fmtCount(double sum, int tail) {
        // new BigDecimal(double) keeps the exact binary value, and setScale with HALF_UP rounds it
        // at the end. compareTo(...) == 1 means strictly greater, so 10000 itself stays unscaled
        // and prints as "10000.00" with tail 2.
        BigDecimal resultSum = new BigDecimal(sum);
        String result = "";
        BigDecimal temp = new BigDecimal(10000);
        if (resultSum.abs().compareTo(temp) == 1) {
            // Dividing by 10000 always terminates, because 10000 is 2^4·5^4, so divide without a
            // scale cannot throw. For example, 123456789 with tail 2 becomes 12345.6789, which is
            // still above 10000, so it is divided again and prints as "1.23亿". 50000 prints as
            // "5.00万".
            resultSum = resultSum.divide(temp);
            if (resultSum.abs().compareTo(temp) == 1) {
                result = resultSum.divide(temp).setScale(tail,
                        BigDecimal.ROUND_HALF_UP)
                        + "亿";
            } else
                result = resultSum.setScale(tail, BigDecimal.ROUND_HALF_UP)
                        + "万";
        } else
            result = "" + resultSum.setScale(tail, BigDecimal.ROUND_HALF_UP);
        return result;
    }

    /**
     * 搜索匹配关键字，使之高亮显示
     *
     * @param text
     * @param keyword
     * @return
     */
    public static SpannableString matcherSearchTitle(int colorId, String text, String keyword) {
        SpannableString s = new SpannableString(text);
        // keyword is matched literally. colorId is used directly as a colour value.
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(s);
        // find() walks non-overlapping matches from left to right, and each match gets its own
        // span.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(colorId), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * 搜索匹配关键字，使之高亮显示
     *
     * @param text
     */
    public static SpannableString matcherSearchTitle(int colorId, String text, String[] keyword) {
        SpannableString s = new SpannableString(text);
        // Each keyword is scanned over the whole text on its own. Matches from different keywords
        // can overlap, and since every span uses the same colour the overlap looks the same as one
        // highlight.
        for (int i = 0; i < keyword.length; i++) {
            Pattern p = Pattern.compile(Pattern.quote(keyword[i]));
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(colorId), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    public static void setColoredText(TextView tv, String hint, float shou, float zuoshou) {
        if (tv != null) {
            // hint is a format string that receives shou. The colour comes from the sign of
            // zuoshou, not from the value shown.
            tv.setText(String.format(hint, shou));
            switch (compareTo(zuoshou, 0.00f)) {
                case 1:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorRed));
                    break;
                case -1:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGreen));
                    break;
                case 0:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    break;
            }
        }
    }

    public static void setColoredBgText(TextView tv, String hint, float shou, float zuoshou) {
        if (tv != null) {
            tv.setText(String.format(hint, shou));
            // A positive or negative zuoshou changes the text colour, while zero changes the
            // background and leaves the text colour as it was.
            switch (compareTo(zuoshou, 0.00f)) {
                case 1:
                    tv.setTextColor(tv.getResources().getColor(R.color.colorRed));
                    break;
                case -1:
                    tv.setTextColor(tv.getResources().getColor(R.color.colorGreen));
                    break;
                case 0:
                    tv.setBackgroundColor(tv.getResources().getColor(R.color.colorGrayDeep));
                    break;
            }
        }
    }


    @Stable
    public static String formatCode(String[] codes) {
        // A null or empty array gives an empty string. Otherwise each element gets a trailing
        // comma, and the last comma is removed. {"SH600000","SZ000001"} gives "SH600000,SZ000001".
        // Null elements are written as "null".
        if (null == codes || codes.length == 0) return "";
        StringBuffer buffer = new StringBuffer();
        for (String code : codes) {
            buffer.append(code + ",");
        }
        try {
            // Both null and empty input return early, so the buffer holds at least one comma here
            // and the delete always succeeds.
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (Exception e) {

        }
        return buffer.toString();
    }

    @Stable
    public static String formatCodeStringList(Collection<String> codes) {
        // Same joining as the array version, in the collection's iteration order.
        if (null == codes || codes.size() == 0) return "";
        StringBuffer buffer = new StringBuffer();
        for (String code : codes) {
            buffer.append(code + ",");
        }
        try {
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (Exception e) {
        }
        return buffer.toString();
    }

    @Stable
    public static String formatCode(Collection<Stock> stocks) {
        // There is no null check here, so a null collection throws NullPointerException. Each
        // element adds whatever getObj returns, followed by a comma.
        if (stocks.isEmpty()) return "";
        StringBuffer buffer = new StringBuffer();
        for (Stock bean : stocks) {
            buffer.append(bean.getObj() + ",");
        }
        try {
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (Exception e) {

        }
        return buffer.toString();
    }

    public static void setCodeText(TextView tv, String code) {
        if (null != tv && null != code) {
            // The view shows the code without its SH/SZ prefix.
            tv.setText(noPrefixCode(code));
        }
    }

    public static void setZuiXinJiaText(TextView tv, float zuixinjia, float zuoshou,
                                        int tingpai, String tingpaiDesc) {
        if (null != tv) {
            // When tingpai is 1 the view shows tingpaiDesc in gray and skips the price. Otherwise
            // the colour follows the sign of zuoshou, not of zuixinjia.
            if (tingpai == 1) {
                tv.setText(tingpaiDesc);
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            tv.setText(String.format("%.2f", zuixinjia));
            switch (compareTo(zuoshou, 0.00f)) {
                case 1:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorRed));
                    break;
                case -1:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGreen));
                    break;
                case 0:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    break;
            }
        }
    }

    public static void setZuiXinJiaText(TextView tv, float zuixinjia, float zuoshou,
                                        int tingpai, String tingpaiDesc, int decimal) {
        if (null != tv) {
            // In this overload, a zuixinjia of exactly zero also shows tingpaiDesc. decimal sets
            // the precision, so 3 builds "%.3f".
            if (tingpai == 1 || compareTo(zuixinjia, 0.00f) == 0) {
                tv.setText(tingpaiDesc);
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            tv.setText(String.format("%." + decimal + "f", zuixinjia));
            switch (compareTo(zuoshou, 0.00f)) {
                case 1:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorRed));
                    break;
                case -1:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGreen));
                    break;
                case 0:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    break;
            }
        }
    }

    /**
     * 设置文本加上指定后缀
     *
     * @param tv
     * @param valueStr  文本值
     * @param tingpai
     * @param subString 后缀文本
     */
    public static void setText(TextView tv, String valueStr, int tingpai, String subString) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // null, an empty string and the literal text "null" all count as missing and show
            // "0.00%". That branch does not set a colour, so the view keeps whatever colour it had
            // before.
            if (valueStr != null && !"null".equals(valueStr) && valueStr.length() > 0) {
                tv.setText(valueStr + subString);
                tv.setTextColor(tv.getResources().getColor(R.color.textColorPrimary));
            } else {
                tv.setText("0.00%");
            }
        }
    }

    public static void setBgZhangfuText(TextView tv, float shou, int tingpai, int len) {
        if (null != tv) {
            // The default text and colour here are replaced in every non-tingpai branch, because
            // compareTo returns only -1, 0 or 1. len sets the decimal places, and no '+' sign is
            // added to positive values.
            String val = String.format("%.2f", shou) + "%";
            int color = tv.getResources().getColor(R.color.colorGray);
            if (tingpai == 1) {
                val = "停牌";
                color = tv.getResources().getColor(R.color.colorGrayDeep);

            } else {
                switch (compareTo(shou, 0.00f)) {
                    case 1:
                        val = String.format("%."+len+"f", shou) + "%";
                        color = tv.getResources().getColor(R.color.colorRed);
                        break;
                    case -1:
                        val = String.format("%."+len+"f", shou) + "%";
                        color = tv.getResources().getColor(R
                                .color.colorGreen);
                        break;
                    case 0:
                        val = String.format("%."+len+"f", shou) + "%";
                        color = tv.getResources().getColor(R.color.colorGrayDeep);
                        break;
                }
            }
            final int bg = color;
            final String text = val;
            // The text is always white and the sign is shown by the background. The check that
            // follows returns in both outcomes, so it has no effect.
            tv.setBackgroundColor(bg);
            tv.setText(text);
            tv.setTextColor(Color.WHITE);
            if (tv.getText().toString().equals(val)) {
                return;
            }
        }
    }

    public static void setBgZhangfuText(TextView tv, float shou, int tingpai) {
        // Uses two decimal places.
        setBgZhangfuText(tv, shou, tingpai, 2);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setFlip(final TextView tv, float shou, int tingpai) {
        if (null != tv) {
            // Unlike setBgZhangfuText, positive values get a '+' sign here. The result is worked
            // out now but applied later.
            String val = String.format("%.2f", shou) + "%";
            int color = tv.getResources().getColor(R.color.colorGray);
            if (tingpai == 1) {
                val = "停牌";
                color = tv.getResources().getColor(R.color.colorGrayDeep);

            } else {
                switch (compareTo(shou, 0.00f)) {
                    case 1:
                        val = String.format("+%.2f", shou) + "%";
                        color = tv.getResources().getColor(R.color.colorRed);
                        break;
                    case -1:
                        val = String.format("%.2f", shou) + "%";
                        color = tv.getResources()
                                .getColor(R.color.colorGreen);
                        break;
                    case 0:
                        val = String.format("%.2f", shou) + "%";
                        color = tv.getResources().getColor(R.color.colorGrayDeep);
                        break;
                }
            }
            final int bg = color;
            final String text = val;
            // The new background and text are applied 500 ms later on the view's message queue.
            // The view is captured, so the update still happens if the caller has moved on.
            tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv.setBackgroundColor(bg);
                    tv.setText(text);
                    tv.setTextColor(Color.WHITE);
                }
            }, 500);
            // This compares against the text shown before the delayed update, so the flip runs
            // only when the value changes. The 600 ms rotationX animation goes 0→90→0 degrees, and
            // the text swap at 500 ms falls inside it.
            if (tv.getText().toString().equals(val)) {
                return;
            } else {
                ObjectAnimator.ofFloat(tv, "rotationX", 0.0F,
                        90F, 0.0F).setDuration(600).start();
            }
        }
    }

    public static void setZhangfuText(TextView tv, float shou, int tingpai, int length) {
        if (null != tv) {
            // When tingpai is 1 the view shows 停牌 in the primary text colour, not gray. length
            // sets the decimal places, and positive values get a '+' sign.
            if (tingpai == 1) {
                tv.setText("停牌");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorPrimary));
                return;
            }
            switch (compareTo(shou, 0.00f)) {
                case 1:
                    tv.setText(String.format("+%."+ length +"f", shou) + "%");
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorRed));
                    break;
                case -1:
                    tv.setText(String.format("%."+ length +"f", shou) + "%");
                    tv.setTextColor(tv.getResources()
                            .getColor(R.color.textColorGreen));
                    break;
                case 0:
                    tv.setText(String.format("%."+ length +"f", shou) + "%");
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    break;
            }
        }
    }

    /**
     * 是否为股票代码
     *
     * @param obj
     * @return
     */
    @Stable
    public static final boolean isStock(String obj) {
        // The code is upper-cased first, so "sz000001" matches "SZ000". It returns true on the
        // first prefix that matches, and false for null, empty or unmatched input.
        if (!TextUtils.isEmpty(obj)) {
            obj = obj.toUpperCase();
            String[] prefixs = new String[]{"SH60", "SH9", "SZ000", "SZ200",
                    "SZ002", "SZ003", "SZ004", "SZ001", "SZ300", "SZ30"};
            for (String prefix : prefixs) {
                if (obj.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 是否为国内期货股指代码
     *
     * @param obj
     * @return
     */
    @Stable
    public static final boolean isGuzhiQihuo(String obj) {
        if (!TextUtils.isEmpty(obj)) {
            obj = obj.toUpperCase();
            // Only codes starting SFIF, SFIH or SFIC pass, after upper-casing.
            String[] prefixs = new String[]{"SFIF", "SFIH", "SFIC"};
            for (String prefix : prefixs) {
                if (obj.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否为板块
     *
     * @param obj
     * @return
     */
    @Stable
    public static boolean isTheme(String obj) {
        if (!TextUtils.isEmpty(obj)) {
            obj = obj.toUpperCase();
            // True for any code that starts with "B$" after upper-casing.
            if (!TextUtils.isEmpty(obj) && obj.startsWith("B$")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为A股
     *
     * @param obj
     * @return
     */
    @Stable
    public static boolean isCN(String obj) {
        if (!TextUtils.isEmpty(obj)) {
            obj = obj.toUpperCase();
            // True for any SH or SZ code. This is looser than isStock, so "SH000001" passes here
            // but not there.
            if (obj.startsWith("SH") || obj.startsWith("SZ")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否加过自选
     *
     * @return
     */
    public static boolean isMyStock(final String code, List<String> zixuan) {
        // Uses an exact, case-sensitive equals with a linear scan. zixuan must not be null and
        // must not hold null elements. A null code only returns false.
        for (String stock : zixuan) {
            if (stock.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /***************** about BigDecimal **************************/
    public static int compareTo(double value, double compare) {
        // Both values keep their exact binary expansion, and compareTo ignores scale, so the
        // result is exactly -1, 0 or 1, which the switches depend on. NaN or infinity makes the
        // BigDecimal constructor throw NumberFormatException.
        BigDecimal valueBig = new BigDecimal(value);
        BigDecimal compareBig = new BigDecimal(compare);
        return valueBig.compareTo(compareBig);
    }

    public static void setShortTime(TextView view, long millis) {
        if (view != null) {
            // The argument is multiplied by 1000, so it is read as seconds since the epoch. For
            // example, 3600 formats the instant one hour after the epoch as HH:mm in the default
            // zone.
            view.setText(DF_TIME_SHORT.format(millis * 1000));
        }
    }

    public static void setShortDateTime(TextView view, long millis) {
        if (view != null) {
            // Same seconds-to-milliseconds conversion as setShortTime, formatted as MM/dd HH:mm.
            view.setText(DF_DATE_TIME_SHORT.format(millis * 1000));
        }
    }

    public static void setShiJianTextE(TextView tv, long shi) {
        if (null != tv) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // shi is also read as seconds, and a new formatter is built on each call with the
            // default zone.
            tv.setText(df.format(shi * 1000));
        }
    }

    public static void setChenJiaoJiaText(TextView tv, float chengjiaojia, float zuoshou) {
        if (null != tv) {
            // Compares the traded price with zuoshou directly, not with zero. The colour is set
            // before the two-decimal text.
            switch (compareTo(chengjiaojia, zuoshou)) {
                case 1:
                    tv.setTextColor(tv.getResources().getColor(R.color.colorRed));
                    break;
                case -1:
                    tv.setTextColor(tv.getResources()
                            .getColor(R.color.colorGreen));
                    break;
                case 0:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    break;
            }
            tv.setText(String.format("%.2f", chengjiaojia));
        }
    }

    public static void setZhangfuText(TextView tv, float chengjiaojia, float zuoshou) {
        if (null != tv) {
            // A zero zuoshou gives 0.00. For example, 10.5 against 10 gives 5.00, shown as
            // "+5.00%" in red.
            float shou = zuoshou == 0 ? 0 : (chengjiaojia - zuoshou) * 100 / zuoshou;
            String val = String.format("%.2f", shou) + "%";
            int color = tv.getResources().getColor(R.color.textColorGray);
            // The starting gray "0.00%" is replaced by whichever branch matches. Only positive
            // values get a '+' sign.
            switch (compareTo(shou, 0.00f)) {
                case 1:
                    val = String.format("+%.2f", shou) + "%";
                    color = tv.getResources().getColor(R.color.textColorRed);
                    break;
                case -1:
                    val = String.format("%.2f", shou) + "%";
                    color = tv.getResources()
                            .getColor(R.color.textColorGreen);
                    break;
                case 0:
                    val = String.format("%.2f", shou) + "%";
                    color = tv.getResources().getColor(R.color.textColorGray);
                    break;
            }
            final int bg = color;
            final String text = val;
            tv.setTextColor(bg);
            tv.setText(text);
        }
    }

    public static void setZhangfuText(TextView tv, float shou, int tingpai) {
        if (null != tv) {
            // When tingpai is 1 the view shows "-" in gray. Otherwise the same sign-based
            // formatting as the overload above is used, with two decimals.
            String val = String.format("%.2f", shou) + "%";
            int color = tv.getResources().getColor(R.color.textColorGray);
            if (tingpai == 1) {
                val = "-";
                color = tv.getResources().getColor(R.color.textColorGray);

            } else {
                switch (compareTo(shou, 0.00f)) {
                    case 1:
                        val = String.format("+%.2f", shou) + "%";
                        color = tv.getResources().getColor(R.color.textColorRed);
                        break;
                    case -1:
                        val = String.format("%.2f", shou) + "%";
                        color = tv.getResources()
                                .getColor(R.color.textColorGreen);
                        break;
                    case 0:
                        val = String.format("%.2f", shou) + "%";
                        color = tv.getResources().getColor(R.color.textColorGray);
                        break;
                }
            }
            final int bg = color;
            final String text = val;
            tv.setTextColor(bg);
            tv.setText(text);
        }
    }

    public static void setChengJiaoEText(TextView tv, long chengjiaoe) {
        if (null != tv) {
            // The value is scaled by coverUnit without any division first.
            tv.setText(coverUnit(chengjiaoe));
        }
    }

    public static void setChengJiaoEText(TextView tv, long chengjiaoe, int tingpai) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            tv.setText(coverUnit(chengjiaoe));
        }
    }

    /**
     * 设置成交量
     */
    public static void setChengJiaoLiangText(TextView tv, long chengjiaoliang) {
        if (null != tv) {
            // The value is divided by 100 with integer division before scaling. For example,
            // 1,234,567 becomes 12345, which coverUnit shows as "1.23万".
            tv.setText(coverUnit(chengjiaoliang / 100));
        }
    }

    /**
     * 设置成交量,没有单位手
     */
    public static void setChengJiaoLiangTextEx(TextView tv, long chengjiaoliang) {
        if (null != tv) {
            // Same division by 100 as above, but coverUnitNo rounds to a whole number: 12345 gives
            // "1万".
            tv.setText(coverUnitNo(chengjiaoliang / 100));
        }
    }

    public static void setChengJiaoLiangText(TextView tv, long chengjiaoliang, int tingpai) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // When tingpai is not 1, this matches the two-argument overload.
            tv.setText(coverUnit(chengjiaoliang / 100));
        }
    }

    public static void setColorText(TextView tv, float value, int tingpai, String subString) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // Positive values get a '+' sign before subString is added. Zero and negative values
            // keep their own formatting.
            switch (compareTo(value, 0.00f)) {
                case 1:
                    tv.setText(String.format("+%.2f", value) + subString);
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorRed));
                    break;
                case -1:
                    tv.setText(String.format("%.2f", value) + subString);
                    tv.setTextColor(tv.getResources()
                            .getColor(R.color.textColorGreen));
                    break;
                case 0:
                    tv.setText(String.format("%.2f", value) + subString);
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    break;
            }
        }
    }

    public static void setColorText(TextView tv, long value, int tingpai) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // The long argument selects compareTo(float, float), the most specific overload, so
            // only its sign matters here.
            switch (compareTo(value, 0.00f)) {
                case 1:
                    tv.setTextColor(tv
                            .getResources().getColor(R.color.textColorRed));
                    tv.setText(String.valueOf(value));
                    break;
                case -1:
                    tv.setTextColor(tv
                            .getResources().getColor(R.color.textColorGreen));
                    // Negative values are shown without their minus sign, and the green colour
                    // carries the sign instead.
                    tv.setText(String.valueOf(-value));
                    break;
                case 0:
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    tv.setText(String.valueOf(value));
                    break;
            }
        }
    }

    /**
     * 根据两个数设置颜色
     *
     * @param tv
     * @param value
     * @param compare
     * @param tingpai
     * @param subString 文本后缀
     */
    public static void setColorText(TextView tv, float value, float compare, int tingpai, String subString) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // The colour comes from comparing value with compare, not with zero. No '+' sign is
            // added.
            switch (compareTo(value, compare)) {
                case 1:
                    tv.setText(String.format("%.2f", value) + subString);
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorRed));
                    break;
                case -1:
                    tv.setText(String.format("%.2f", value) + subString);
                    tv.setTextColor(tv.getResources()
                            .getColor(R.color.textColorGreen));
                    break;
                case 0:
                    tv.setText(String.format("%.2f", value) + subString);
                    tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                    break;
            }
        }
    }

    /**
     * 设置文本加上指定后缀
     *
     * @param tv
     * @param value     文本值
     * @param tingpai
     * @param subString 后缀文本
     */
    public static void setText(TextView tv, float value, int tingpai, String subString) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // Always two decimals in the primary text colour. There is no sign-based colouring.
            tv.setText(String.format("%.2f", value) + subString);
            tv.setTextColor(tv.getResources().getColor(R.color.textColorPrimary));
        }
    }

    public static void setText(TextView tv, double value, int tingpai, String subString) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // Same as the float overload, with the double formatted directly.
            tv.setText(String.format("%.2f", value) + subString);
            tv.setTextColor(tv.getResources().getColor(R.color.textColorPrimary));
        }
    }

    public static void setTextUnit(TextView tv, long values, int tingpai) {
        if (null != tv) {
            if (tingpai == 1) {
                tv.setText("-");
                tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
                return;
            }
            // When tingpai is not 1 the view shows coverUnit's text, and the colour is not
            // changed.
            tv.setText(coverUnit(values));
        }
    }

    public static int compareTo(float value, float compare) {
        // A float widens exactly to a BigDecimal, so the result is -1, 0 or 1 with no epsilon.
        // 0.0f and -0.0f compare as equal.
        BigDecimal valueBig = new BigDecimal(value);
        BigDecimal compareBig = new BigDecimal(compare);
        return valueBig.compareTo(compareBig);
    }

    public static int compareTo(double value, float compare) {
        BigDecimal valueBig = new BigDecimal(value);
        BigDecimal compareBig = new BigDecimal(compare);
        return valueBig.compareTo(compareBig);
    }

    /**
     * 把金额显示为多少万
     *
     * @param num
     * @return
     */
    public static String coverUnit(long num) {
        // The suffix index is the number of 10000-steps, from 0 to 3. A number with more than 16
        // digits gives index 4 and throws ArrayIndexOutOfBoundsException.
        String[] CHINESE = {"", "万", "亿", "万亿"};
        double money = Float.parseFloat(String.valueOf(num));
        int length = 0;
        if (num < 0) {
            // The minus sign is left out of the digit count, so -5000 counts as 4 digits.
            length = String.valueOf(num).length() - 1;
        } else {
            length = String.valueOf(num).length();
        }
        // Groups of four digits, minus one when the count divides by 4 exactly, so the mantissa
        // keeps 1 to 4 integer digits. For example, 9 digits give 2 steps, 8 give 1 and 4 give 0.
        int count_things = length / 4 - (length % 4 == 0 ? 1 : 0);
        int j = count_things;
        while (count_things > 0) {
            money = money / 10000;
            count_things--;
        }
        String str = String.valueOf(money);
        int po = str.indexOf(".");
        String result = "";
        // The position of the decimal point gives the integer width of the scaled value. For
        // example, 123456789 scales to 1.2345... and prints "1.23亿". 1234567 scales to 123.4567,
        // where the point sits at index 3, and prints "123.5万". 12345678 scales to 1234.5678 and
        // prints "1234万".
        if (po < 3) {
            result = String.format("%.2f", money) + CHINESE[j];

        } else {
            switch (po) {
                case 3:
                    result = String.format("%.1f", money) + CHINESE[j];
                    break;
                default:
                    // Four integer digits are kept by truncating at the point with substring, not
                    // by rounding. An unscaled 1234 prints as "1234", and an unscaled 999 takes
                    // the case 3 branch as "999.0".
                    result = str.substring(0, po) + CHINESE[j];
                    break;
            }
        }
        return result;
    }

    /**
     * 把金额显示为多少万
     *
     * @param num
     * @return
     */
    public static String coverUnitNo(long num) {
        String[] CHINESE = {"", "万", "亿", "万亿"};
        // Scaling is the same as coverUnit, with the same limit of 16 digits.
        double money = Float.parseFloat(String.valueOf(num));
        int length = 0;
        if (num < 0) {
            length = String.valueOf(num).length() - 1;
        } else {
            length = String.valueOf(num).length();
        }
        int count_things = length / 4 - (length % 4 == 0 ? 1 : 0);
        int j = count_things;
        while (count_things > 0) {
            money = money / 10000;
            count_things--;
        }
        // The scaled value is rounded to a whole number, so 1234567 gives "123万" and 999 gives
        // "999".
        return String.format("%.0f", money) + CHINESE[j];
    }

}
