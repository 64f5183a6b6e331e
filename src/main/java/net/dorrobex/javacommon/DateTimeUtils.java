package net.dorrobex.javacommon;

import java.text.SimpleDateFormat;

public class DateTimeUtils {
	/**
	 * Current time formatted as yyyy-MM-dd|HH:mm:ss:SSS
	 */
	public static String getCurrentTime(){
	    return formatTime(System.currentTimeMillis());
	}
	
	/**
	 * Time formatted as yyyy-MM-dd|HH:mm:ss:SSS
	 */
	public static String formatTime (long time){
	    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd|HH:mm:ss:SSS");
	    return sdf.format(time);
	}
}
