/*
 * Time helpers based on the device clock and default time zone: the formatted current time, epoch
 * milliseconds, date parts, and a relative "time ago" label for a timestamp string. calculateTime
 * formats and re-parses the current time with the same pattern as its input, so the difference is
 * in whole seconds before it is split into days, hours or minutes. Every helper is static; the
 * constructor only fetches a ConnectivityManager.
 */
package com.jalvilin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	Context mContext;
	ConnectivityManager connManager;

	public DateUtil(Context context) {
		this.mContext = context;
		// No method in the class reads connManager.
		connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	/**
	 * 获得当前格式的时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String current = df.format(new Date());
		return current;
	}

	/**
	 * 获得timeStamp
	 * 
	 * @return
	 */
	public static long getCurrentTimeC() {
		Log.i("TimeUtil", (new Date()).getTime() + "");
		return (new Date()).getTime();
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getTodayDate() {
		String day;
		Date d = new Date();
		// getYear counts from 1900 and getMonth from 0, hence the offsets; parts are not
		// zero-padded, so a date in month 9 on day 5 ends in "-9-5".
		day = (d.getYear() + 1900) + "-" + (d.getMonth() + 1) + "-" + d.getDate();
		return day;
	}

	/**
	 * 获取当前小时
	 * 
	 * @return
	 */
	public static int getCurrentHour() {
		Date d = new Date();
		int hour = d.getHours();
		return hour;
	}

	/**
	 * 获取当前分钟
	 * 
	 * @return
	 */
	public static int getCurrentMinute() {
		Date d = new Date();
		int minute = d.getMinutes();
		return minute;
	}

	/**
	 * 计算相差时间
	 * @param createAt
	 * yyyy-MM-dd HH:mm:ss
	 * @return
	 */
    @SuppressLint("SimpleDateFormat")
	public static String calculateTime(String createAt) {
    	// An empty string returns "" without parsing; the input must not be null.
    	if (!createAt.equals("")) {
    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		String currentTime=df.format(new Date());
	        try {
	            // Formatting now and parsing it back drops the milliseconds, so both dates compare
	            // to the second.
	            Date now = df.parse(currentTime);
	            Date date = df.parse(createAt);
	            long l = now.getTime() - date.getTime();	            
	            // The largest nonzero unit wins. A 90-minute gap gives day 0 and hour 1, so
	            // "1小时前", while 59 seconds leaves every unit at 0, so "刚刚". A future createAt
	            // makes l negative, no unit is positive, and the result is also "刚刚".
	            long day = l / (24 * 60 * 60 * 1000);
	            if (day > 0) {
	            	return day+"天前";
				}
	            long hour = l / (60 * 60 * 1000) - day * 24;
	            if (hour > 0) {
	            	return hour+"小时前";
				}	            
	            long min = l / (60 * 1000) - day * 24 * 60- hour * 60;
	            if (min > 0) {
	            	return min+"分钟前";
				}
	            return "刚刚";
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
		}
        return "";
    }
}
