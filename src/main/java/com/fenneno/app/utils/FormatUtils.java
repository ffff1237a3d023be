/*
 * Formats values for display: relative age strings from two Dates, money scaled between 元, 万 and 亿
 * with two decimals rounded half up, and spans for struck-through or bold coloured text. The
 * TextView overloads also colour the text by sign, green for negative amounts and gray otherwise.
 * wanFormat given a unit other than null, "null" or 万元 hands off to yuanFormat, which treats the
 * amount as 元.
 */
package com.fenneno.app.utils;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.widget.TextView;

import com.fenneno.app.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtils {
	/**
	 * Subtracts eight hours from nowTime before taking the difference, then truncates to the
	 * largest unit that fits. For example, 90,000 ms gives 90000/1000/60 = 1, so "1分钟前", and 20
	 * days gives 20/7 = 2 weeks. From 28 days on, it prints date as yyyy-MM-dd in GMT+08:00.
	 * Returns null if either Date is null; a negative difference lands in the seconds branch.
	 */
	public static String dateDistance(Date date, Date nowTime) {
		String diffInt = null;
		if (date != null && nowTime != null) {

			long time = (nowTime.getTime() - 8 * 1000 * 60 * 60)
					- date.getTime();
			if (time < (1000L * 60)) {
				diffInt = time / 1000L + "秒前";
			} else if (time < (1000L * 60 * 60)) {
				time = time / 1000L / 60;
				diffInt = time + "分钟前";
			} else if (time < (1000L * 60 * 60 * 24)) {
				time = time / 60L / 60 / 1000;
				diffInt = time + "小时前";
			} else if (time < (1000L * 60 * 60 * 24 * 7)) {
				time = time / 1000L / 60 / 60 / 24;
				diffInt = time + "天前";
			} else if (time < (1000L * 60 * 60 * 24 * 28)) {
				time = time / 1000L / 60 / 60 / 24 / 7;
				diffInt = time + "周前";
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				diffInt = sdf.format(date);
			}
		}
		return diffInt;
	}
	
	/**
	 * 总金额格式化方法
	 * 如果单位为万元
	 * > 1亿的单位为亿元
	 * 如果单位为元
	 * > 1万的单位为万元
	 * > 1亿的单位为亿元
	 * @param money
	 * @param unit 单位：null、"万元"、"元"
	 */
	public static void wanFormat(double money, String unit, TextView tv) {
		
		// The amount is already in 万 and the comparison is strict, so 10000 prints as 10000.00万,
		// while 25000 becomes 25000/10000 = 2.50亿.
		BigDecimal resultSum = new BigDecimal(money);
		
		if(unit == null || "万元".equals(unit) || "null".equals(unit)){
			String result;
			if (resultSum.abs().compareTo(new BigDecimal(10000)) == 1) {
				result = resultSum.divide(new BigDecimal(10000))
						.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "亿";
			} else {
				result = resultSum.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "万";
			}
			tv.setText(result);
			if (money < 0) {
				tv.setTextColor(tv.getResources().getColor(R.color.textColorGreen));
			}else{
				tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
			}
		}else{
			yuanFormat(money, tv);
		}
	}

	/**
	 * 总金额格式化方法（金额单位为万元），有一亿就以亿为单位
	 * 
	 * @param money
	 */
	public static String wanFormat(double money) {
		
		BigDecimal resultSum = new BigDecimal(money);

		String result;
		if (resultSum.abs().compareTo(new BigDecimal(10000)) == 1) {
			result = resultSum.divide(new BigDecimal(10000))
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "亿";
		} else {
			result = resultSum.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "万";
		}

		return result;
	}
 
	/**
	 * 总金额格式化方法（金额单位为元）
	 * 如果金额大于1亿则显示，单位为亿元
	 * 如果金额大于一万则显示，单位为万元
	 * 其他以元为单位显示
	 * @param sum
	 * @param tv
	 */
	public static void yuanFormat(double sum, TextView tv) {

		// Scales down in two steps of 10000. 123456 gives 12.3456, which is not over 10000, so
		// "12.35万"; 5,000,000,000 gives 500000 and then 50, so "50.00亿"; 9999 stays "9999.00元".
		BigDecimal resultSum = new BigDecimal(sum);
		String result;
		BigDecimal temp = new BigDecimal(10000);
		if (resultSum.abs().compareTo(temp) == 1) {
			resultSum = resultSum.divide(temp);
			if (resultSum.abs().compareTo(temp) == 1) {
				result = resultSum.divide(temp)
						.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "亿";
			} else {
				result = resultSum.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "万";
			}
		} else {
			result = resultSum.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元";
		}
		tv.setText(result);

		if (sum < 0) {
			tv.setTextColor(tv.getResources().getColor(R.color.textColorGreen));
		}else{
			tv.setTextColor(tv.getResources().getColor(R.color.textColorGray));
		}
	}
	
	/*
	 * 给文字设置删除线
	 */
	public static SpannableStringBuilder originalPriceStyle(String originalPrice) {
		int start = 0;
		int end = originalPrice.length();
		SpannableStringBuilder spanSB = new SpannableStringBuilder(
				originalPrice);
		// INCLUSIVE_INCLUSIVE over the whole string means text later inserted at either end is
		// struck through too; a null price throws at length().
		spanSB.setSpan(new StrikethroughSpan(), start, end,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spanSB;
	}

    /**
     * 保留几位小数
     * @param value
     * @param num 小数位数
     */
	public static float saveNum(float value, int num) {
		// Rounds half up at num decimals on the exact binary value of the argument, then narrows
		// to float, so the result is only the nearest representable float.
		float result = new BigDecimal(value)
		.setScale(num, BigDecimal.ROUND_HALF_UP).floatValue();
		return result;
	}
	
    /**
     * 保留几位小数
     * @param value
     * @param num 小数位数
     */
	public static float saveNum(double value, int num) {
		float result = new BigDecimal(value)
		.setScale(num, BigDecimal.ROUND_HALF_UP).floatValue();
		return result;
	}
	
	/**
	 * 将指定文本中的指定范围设置为粗体
	 * @param ctx 完整文本
	 * @param start 开始位置
	 * @param end 结束位置
	 * @param color 需要渲染的文本颜色
	 */
	public static SpannableStringBuilder boldHeader(String ctx, int start , int end, int color) {
		SpannableStringBuilder spanSB = new SpannableStringBuilder(ctx);
		// start and end must lie within ctx, or setSpan throws; EXCLUSIVE_EXCLUSIVE keeps text
		// inserted at either edge unstyled.
		spanSB.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanSB.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanSB;
	}
	
}
